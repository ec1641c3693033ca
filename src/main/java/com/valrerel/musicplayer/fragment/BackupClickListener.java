/*
 * Starts user authentication when the backup preference is clicked. BackupAuthCallback holds this
 * listener, and through it the fragment, so it can carry on once authentication reports back.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.UserSession;

public final class BackupClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public BackupClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        UserSession.authenticate(this.fragment.getContext(), new BackupAuthCallback(this));
        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs.
        return false;
    }
}
