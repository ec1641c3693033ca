/*
 * Ties a media-images switch to the real READ_MEDIA_IMAGES permission. Enabling requests the
 * permission through the fragment's launcher, and disabling is accepted only when the permission
 * is absent.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.PermissionUtils;

public final class MediaImagesPermissionListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public MediaImagesPermissionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue == Boolean.TRUE) {
            return PermissionUtils.requestPermission(fragment.getContext(), Manifest.permission.READ_MEDIA_IMAGES, fragment.permissionLauncher);
        }
        else {
            // While the permission is still granted, this returns false, which rejects the change
            // and keeps the switch on.
            return !PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_MEDIA_IMAGES);
        }
    }
}
