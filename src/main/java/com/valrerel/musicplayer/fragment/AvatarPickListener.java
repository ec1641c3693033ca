/*
 * Toggles the current user's avatar: a click deletes the stored avatar file when one exists and
 * reloads the view, otherwise it opens the system image picker through the fragment's launcher
 * once media-read permission is held. The path is built from the app's internal files directory
 * and the user name in UserSession.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.UserSession;

public final class AvatarPickListener implements DialogInterface.OnClickListener {
    public final AccountFragment fragment;

    public AvatarPickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For user name alice, the checked file is <internal files>/splash/alice_head.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash/" + UserSession.userData.userName + "_head")) {
            com.blankj.utilcode.util.FileUtils.delete(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash/" + UserSession.userData.userName + "_head");
            fragment.loadAvatar();
            dialog.dismiss();
        } else {
            // Without the permission that matches the API level, the fragment shows its denial
            // message and no picker opens.
            if ((Build.VERSION.SDK_INT < 33) ? PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) : PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_MEDIA_IMAGES)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                fragment.imagePickerLauncher.launch(intent);
            } else {
                fragment.showPermissionDenied();
            }
        }
    }
}
