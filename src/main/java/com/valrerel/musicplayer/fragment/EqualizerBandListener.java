/*
 * Drives one equalizer band from its seek bar. Each progress change relabels the band's dB value,
 * and a user drag also switches the player to the custom preset and applies the level. Progress
 * starts at 0, so minLevel is added to turn it into a band level.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrerel.musicplayer.services.MusicService;

import java.util.ArrayList;
import java.util.List;

public final class EqualizerBandListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;
    public final short minLevel;
    public final Spinner spinner;
    public final List bands;
    public final short band;

    public EqualizerBandListener(TextView label, short minLevel, Spinner spinner, ArrayList bands, short band) {
        this.label = label;
        this.minLevel = minLevel;
        this.spinner = spinner;
        this.bands = bands;
        this.band = band;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Levels are in hundredths of a dB. With minLevel -1500 and progress 1800 the level is 300
        // and the label reads 3.0dB.
        String percent = (progress + minLevel) / 100.0D + "dB";
        label.setText(percent);
        // Progress changes made by code only update the label and leave the preset, the spinner
        // and the band level as they are.
        if (fromUser) {
            MusicService.instance.player.setPreset((short) -1);
            // the last spinner entry is the custom preset
            int customSelection = bands.size() - 1;
            spinner.setSelection(customSelection);
            // Uses the same progress + minLevel sum as the label, narrowed to short.
            MusicService.instance.player.setBandLevel(band, (short) (progress + minLevel));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
