/*
 * Puts turning on a switch preference behind user authentication.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.UserSession;

public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public PreferenceChangeListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // Switching off is accepted at once. Switching on returns false, so the stored value stays
        // unchanged for now, and SessionCallback (code 0, holding this listener) is left to handle
        // the authentication result.
        if (!((Boolean) obj).booleanValue()) {
            return true;
        }
        UserSession.authenticate(this.fragment.getContext(), new SessionCallback( 0, this));
        return false;
    }
}
