/*
 * Reads the integer preference as tenths of normal speed, so 15 / 10.0 gives 1.5x, sends it
 * through the media controller's transport controls, and returns true so the value is saved.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

public final class PlaybackSpeedListener implements Preference.OnPreferenceChangeListener {
    public final ToolsFragment fragment;

    public PlaybackSpeedListener(ToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int speed = (int) newValue;
        fragment.myViewModel.musicController.mediaController.getTransportControls().setPlaybackSpeed((float) (speed / 10.0));
        return true;
    }
}
