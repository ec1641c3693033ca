/*
 * Reloads by asking SongListStore to remove song lists of kind 4, one of the kinds treated as web
 * lists elsewhere. It returns true, so the click counts as handled.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import app.playback.SongListStore;

public final class ReloadPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ReloadPreferenceListener(SettingsFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SongListStore.removeSongListsOfKind(4);
        return true;
    }
}
