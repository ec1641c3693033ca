package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

/**
 * The custom NetEase API address is accepted and stored as typed.
 */
public final class CustomNetEaseApiChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public CustomNetEaseApiChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference store the new value exactly as entered; nothing here
        // checks it.
        return true;
    }
}
