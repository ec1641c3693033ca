/*
 * Clears cached song lists when the preference is clicked. It asks SongListStore to remove song
 * lists of kind 5, then returns false so default preference handling still runs.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import app.playback.SongListStore;

public final class CacheClearListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public CacheClearListener(SettingsFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SongListStore.removeSongListsOfKind(5);
        return false;
    }
}
