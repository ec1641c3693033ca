/*
 * Keeps a settings switch for READ_MEDIA_AUDIO in step with the permission, because the boolean
 * returned decides whether the preference saves the new value.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.PermissionUtils;

public final class MediaAudioPermissionToggleListener implements Preference.OnPreferenceChangeListener {
    public MediaAudioPermissionToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
    public final SettingsFragment fragment;

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        // Switching on saves only if requestPermission returns true. Switching off is refused
        // while the permission is still granted.
        if (newValue == Boolean.TRUE)
            return PermissionUtils.requestPermission(fragment.getContext(), Manifest.permission.READ_MEDIA_AUDIO, fragment.permissionLauncher);
        else return !PermissionUtils.hasPermission(fragment.getContext(), Manifest.permission.READ_MEDIA_AUDIO);
    }
}
