/*
 * Links a seek bar to playback speed in tenths. The label updates while dragging, and on release
 * the value is saved to preferences and sent to the media controller.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.SeekBar;

import com.valrerel.musicplayer.utils.AppPreferences;

public final class PlaySpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    public PlaySpeedSeekListener(ModernPlayFragment fragment) {
        this.fragment = fragment;
    }
    public final ModernPlayFragment fragment;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is shown in tenths, so 15 displays "x1.5".
        fragment.speedText.setText("x"+(progress /10.0));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // a stored speed of zero or less falls back to 1.0x
        AppPreferences.prefsEditor.putInt("playSpeed", progress > 0 ? progress : 10).apply();
        // Progress is sent as progress/10 as a float, so releasing at 12 sets a speed of 1.2.
        fragment.viewModel.musicController.mediaController.getTransportControls()
                .setPlaybackSpeed(((float) (progress /10.0)));
    }
}
