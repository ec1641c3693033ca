/*
 * Opens an input dialog for one equalizer band when its control is clicked, prefilled with the
 * band's current level in millibels. It passes itself to two DialogClickListener instances, code 0
 * and code 1. These read back its band, seek bar, offset, preset spinner and preset list.
 */
package com.valrerel.musicplayer.fragment;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public final class EqualizerClickListener implements View.OnClickListener {
    public final ModernPlayFragment fragment;
    public final SeekBar seekBar;
    public final short offset;
    public final Spinner spinner;
    public final List bands;
    public final short band;

    public EqualizerClickListener(ModernPlayFragment fragment, SeekBar seekBar, short offset, Spinner spinner, ArrayList bands, short band) {
        this.fragment = fragment;
        this.seekBar = seekBar;
        this.offset = offset;
        this.spinner = spinner;
        this.bands = bands;
        this.band = band;
    }

    @Override
    public final void onClick(View view) {
        // Progress plus offset turns the seek-bar position back into the level: progress 1800 with
        // offset -1500 shows 300.
        DialogUtils.showInputDialog(fragment.getContext(), "请输入要设置的mB值(1dB=100mB)", String.valueOf(seekBar.getProgress() + offset),R.drawable.round_bar_chart_24, fragment.getString(R.string.confirm), fragment.getString(R.string.cancel), null, new DialogClickListener(this,0), new DialogClickListener(this,1), null);
    }
}
