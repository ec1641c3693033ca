/*
 * Gates a camera switch on the real CAMERA permission. Turning the switch on asks for the
 * permission through the fragment's launcher. Turning it off is accepted only when the permission
 * is not held.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.PermissionUtils;

public final class CameraPermissionListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public CameraPermissionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // This is an identity test against the shared Boolean.TRUE instance, which is the value an
        // autoboxed true switch delivers.
        if (newValue == Boolean.TRUE) {
            return PermissionUtils.requestPermission(fragment.getContext(), Manifest.permission.CAMERA, fragment.permissionLauncher);
        }
        else {
            // Returns false while the permission is still granted, which rejects the change and
            // keeps the switch on, because turning it off here cannot revoke the permission.
            return !PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.CAMERA);
        }
    }
}
