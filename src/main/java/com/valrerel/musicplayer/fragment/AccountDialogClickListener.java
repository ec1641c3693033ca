/*
 * Handles button clicks for the account screen's dialogs, with one class serving many buttons
 * through an action code fixed at construction. Code 1 opens a logout confirmation whose confirm
 * and cancel buttons are new instances with codes 5 and 4, so logging out runs 1 then 5. Code 5
 * resets the session state held in UserSession, persists an empty user and a blank token, then
 * schedules a delayed task. Code 6 either removes a custom avatar file or starts the image picker,
 * and unknown codes reset the custom user name.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.UserSession;

public final class AccountDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 and 2 only dismiss, 3 and 4 do nothing, and any value
     * outside 0 to 6 takes the default branch.
     */
    public final int action;
    public final AccountFragment fragment;

    public AccountDialogClickListener(AccountFragment accountFragment, int action) {
        this.action = action;
        this.fragment = accountFragment;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        switch (action) {
            case 0:
                d.dismiss();
                break;
            case 1:
                d.dismiss();
                // The first dialog is dismissed before this one is built; its cancel button
                // carries code 4, which does nothing because an AlertDialog closes itself when a
                // button is pressed.
                new AlertDialog.Builder(fragment.getContext())
                        .setTitle(R.string.sure)
                        .setMessage(R.string.sure_to_logout)
                        .setIcon(R.drawable.round_account_circle_24)
                        .setPositiveButton(R.string.confirm, new AccountDialogClickListener(fragment, 5))
                        .setNeutralButton(R.string.cancel, new AccountDialogClickListener(fragment, 4))
                        .create().show();
                break;
            case 2:
                d.dismiss();
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                Context context = fragment.getContext();
                // The in-memory session is reset first, then the empty user data and a blank token
                // are saved, so a restart also begins logged out.
                UserSession.loggedIn = false;
                UserSession.userData = new Data.UserData();
                AppPreferences.saveUserData(UserSession.userData);
                Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
                serverSettings.token = "";
                AppPreferences.saveServerSettings(serverSettings);
                // A temporary WebView is created only to clear the WebView cache, history and form
                // data, and is destroyed right after.
                WebView webView = new WebView(context);
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                webView.destroy();
                // PostedTask with code 15 runs on the main thread one second later, using the
                // context captured above.
                new Handler(Looper.getMainLooper()).postDelayed(new PostedTask(15, context), 1000);
                break;
            case 6:
                // When the custom avatar file exists, the click deletes it and reloads the avatar
                // instead of picking a new image.
                if (com.blankj.utilcode.util.FileUtils.isFileExists(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash/headc")) {
                    com.blankj.utilcode.util.FileUtils.delete(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash/headc");
                    fragment.loadAvatar();
                    d.dismiss();
                    break;
                } else {
                    // API 33 and later check READ_MEDIA_IMAGES; older releases check
                    // READ_EXTERNAL_STORAGE.
                    if ((Build.VERSION.SDK_INT < 33) ? PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) : PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_MEDIA_IMAGES)) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        fragment.imagePickerLauncher.launch(intent);
                        break;
                    } else {
                        fragment.showPermissionDenied();
                        break;
                    }

                }
            default:
                // Stores the literal string "null", not a null value, under customUserName.
                AppPreferences.prefsEditor.putString("customUserName", "null").apply();
                fragment.loadAvatar();
                fragment.refreshUserInfo();
                break;
        }
    }
}
