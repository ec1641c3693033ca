/*
 * Decides whether a switch preference may change, based on the record-audio permission.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.PermissionUtils;

public final class AudioPermissionPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment settingsFragment;

    public AudioPermissionPreferenceListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // Turning on returns whatever requestPermission reports, using the fragment's
        // permissionLauncher. Turning off is accepted only when the permission is not held,
        // because true ^ hasPermission is its negation.
        return obj == Boolean.TRUE ? PermissionUtils.requestPermission(this.settingsFragment.getContext(), "android.permission.RECORD_AUDIO", this.settingsFragment.permissionLauncher) : true ^ PermissionUtils.hasPermission(this.settingsFragment.getContext(), "android.permission.RECORD_AUDIO");
    }
}
