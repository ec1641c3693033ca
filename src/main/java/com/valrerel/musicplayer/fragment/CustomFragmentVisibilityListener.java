/*
 * Shows the random-theme-type preference only while the watched two-state preference is switched
 * on.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

public final class CustomFragmentVisibilityListener implements Preference.OnPreferenceChangeListener{
    public final CustomFragment fragment;

    public CustomFragmentVisibilityListener(CustomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean here; returning true lets the new value be stored.
        fragment.useRandomThemeTypePreference.setVisible((boolean) newValue);
        return true;
    }
}
