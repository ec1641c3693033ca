/*
 * Asks SongListStore to remove song lists of kind 6 when the preference is clicked, with no
 * confirmation, and returns true to mark the click as handled.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import app.playback.SongListStore;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SongListStore.removeSongListsOfKind(6);
        return true;
    }
}
