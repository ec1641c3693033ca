/*
 * Opens the system content picker limited to images through the fragment's startActivityLauncher
 * when a preference is clicked, but only if the image-read permission for the running API level is
 * granted. Without it, the listener shows a no-permission dialog whose only button just closes it.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.PermissionUtils;

public final class ImagePickClickListener implements Preference.OnPreferenceClickListener {
    public ImagePickClickListener(CustomFragment fragment) {
        this.fragment = fragment;
    }
    public final CustomFragment fragment;

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        // Below Android 13 (TIRAMISU), image access depends on READ_EXTERNAL_STORAGE. From 13 on
        // it depends on READ_MEDIA_IMAGES, which the else branch checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                // The picked image arrives in the fragment's launcher callback, not here.
                fragment.startActivityLauncher.launch(getIntent);
            }
            else new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.no_permission)
                    .setMessage(R.string.no_permission_info_2)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.confirm, new NoOpDialogClickListener())
                    .create()
                    .show();
        }
        else {
            // Same flow as the branch above, differing only in the permission that is checked.
            if (PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_MEDIA_IMAGES)) {
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                fragment.startActivityLauncher.launch(getIntent);
            }
            else new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.no_permission)
                    .setMessage(R.string.no_permission_info_2)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.confirm, new NoOpDialogClickListener())
                    .create()
                    .show();
        }
        // Returning false leaves the click unconsumed, so the preference's own click handling
        // still runs after the picker or dialog is started.
        return false;
    }
}
