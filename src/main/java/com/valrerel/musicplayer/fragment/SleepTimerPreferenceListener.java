package com.valrerel.musicplayer.fragment;

import android.os.Bundle;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.AppPreferences;

/**
 * Starts or stops the sleep timer in the playback service through a custom action.
 */
public final class SleepTimerPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final ToolsFragment toolsFragment;

    public SleepTimerPreferenceListener(ToolsFragment toolsFragment) {
        this.toolsFragment = toolsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // Stored before the timer starts, as TimingSeekBarListener does: the timer thread reads it,
        // and the preference itself is saved only after this listener returns.
        AppPreferences.prefsEditor.putInt("timing", (Integer) obj).apply();
        Bundle bundle = new Bundle();
        // Any value above zero starts the timer; zero or less cancels it.
        if (((Integer) obj).intValue() > 0) {
            bundle.putBoolean("isStart", true);
        } else {
            bundle.putBoolean("isStart", false);
        }
        this.toolsFragment.myViewModel.musicController.mediaController.getTransportControls().sendCustomAction("TIMING", bundle);
        return true;
    }
}
