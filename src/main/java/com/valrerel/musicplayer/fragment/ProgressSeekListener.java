/*
 * Shows a seek bar's value in a label and sends it to the MusicService player, but only when the
 * user drags. Mode 0 sets bass strength and any other mode sets the target gain. Both modes format
 * the label the same way.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.SeekBar;
import android.widget.TextView;

import com.valrerel.musicplayer.services.MusicService;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;
    public final int mode;

    public ProgressSeekListener(TextView textView, int i) {
        this.mode = i;
        this.label = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        TextView textView = this.label;
        switch (mode) {
            case 0:
                // The label drops the last digit with integer division first: progress 1234
                // becomes 123, then 1.23. The player still gets the raw 1234.
                textView.setText(String.valueOf(((double) (i / 10)) / 100.0d));
                // Changes made in code rather than by the user only update the label, so setting
                // the bar's position does not push a value to the player.
                if (z) {
                    MusicService.instance.player.setBassStrength((short) i);
                    return;
                }
                return;
            default:
                textView.setText(String.valueOf(((double) (i / 10)) / 100.0d));
                if (z) {
                    MusicService.instance.player.setTargetGain(i);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
