/*
 * Serves AccountFragment in two roles. As an activity-result callback, it copies a picked image
 * into the app's internal splash folder as the avatar and reloads it. As a ResultCallback, it
 * casts the result to Boolean and refreshes the user info.
 */
package com.valrerel.musicplayer.fragment;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.blankj.utilcode.util.UriUtils;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.ResultCallback;
import com.valrerel.musicplayer.utils.UserSession;

import java.io.File;

public final class AvatarPickerCallback implements ActivityResultCallback, ResultCallback {
    /**
     * Set by the creator; onResult takes the same action for every value.
     */
    public final int callbackId;
    public final AccountFragment accountFragment;

    public AvatarPickerCallback(AccountFragment accountFragment, int i) {
        this.callbackId = i;
        this.accountFragment = accountFragment;
    }

    @Override
    public final void onResult(Object obj) {
        int callbackId = this.callbackId;
        AccountFragment accountFragment = this.accountFragment;
        // Both branches cast the result to Boolean and call refreshUserInfo, so the id does not
        // change the outcome.
        switch (callbackId) {
            case 0: {
                Boolean result = (Boolean) obj;
                accountFragment.refreshUserInfo();
                return;
            }
            default: {
                Boolean result = (Boolean) obj;
                accountFragment.refreshUserInfo();
                return;
            }
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        AccountFragment accountFragment = this.accountFragment;
        // A cancelled pick leaves the avatar unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The picked content Uri is turned into a File so that its absolute path can be handed
            // to FileUtils.copy.
            Uri data = result.getData().getData();
            try {
                String path = UriUtils.uri2File(data).getAbsolutePath();
                // A logged-in user's avatar goes to splash/<userName>_head, so each account keeps
                // its own image. Without a login, the single file splash/headc is used.
                if (UserSession.loggedIn) {
                    com.blankj.utilcode.util.FileUtils.copy(path,
                            new File(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash",
                            UserSession.userData.userName + "_head").getPath());
                } else {
                    com.blankj.utilcode.util.FileUtils.copy(path,
                            new File(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash/headc").getPath());
                }
                // Runs only after the copy, so the reload picks up the new file.
                accountFragment.loadAvatar();
            } catch (Exception e) {
                // A failure while resolving the Uri or copying ends here with a short toast;
                // loadAvatar is skipped and the avatar stays as it was.
                Toast.makeText(accountFragment.getContext(), R.string.readImage_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
