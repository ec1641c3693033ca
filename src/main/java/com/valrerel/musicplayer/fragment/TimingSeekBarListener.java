/*
 * Drives the sleep-timer seek bar of the modern play screen. While the bar is dragged it labels
 * the progress in minutes; on release it stores the value and tells the playback session to start
 * or stop the timer.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Bundle;
import android.widget.SeekBar;

import com.valrerel.musicplayer.utils.AppPreferences;

public final class TimingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ModernPlayFragment fragment;

    public TimingSeekBarListener(ModernPlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress counts minutes, so 30 is shown as 30m.
        fragment.timingText.setText(progress + "m");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int timing = seekBar.getProgress();
        // The value is stored under "timing" before the command is sent; 0 sends isStart false and
        // any positive value sends true, so 15 starts a timer.
        AppPreferences.prefsEditor.putInt("timing", timing).apply();
        Bundle bundle = new Bundle();
        if(timing > 0) {
            bundle.putBoolean("isStart", true);
        }else{
            bundle.putBoolean("isStart", false);
        }
        fragment.viewModel.musicController.mediaController.getTransportControls().sendCustomAction("TIMING", bundle);
    }
}
