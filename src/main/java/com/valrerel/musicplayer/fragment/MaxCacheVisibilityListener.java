/*
 * Shows the maxCacheSize preference only while the switch it listens to is on, and returns true so
 * the new value is saved.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

public final class MaxCacheVisibilityListener implements Preference.OnPreferenceChangeListener{
    public final SettingsFragment fragment;

    public MaxCacheVisibilityListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value must be a Boolean, and the fragment must contain a preference keyed
        // maxCacheSize.
        fragment.findPreference("maxCacheSize").setVisible((boolean) newValue);
        return true;
    }
}
