/*
 * Applies the reverb preset at the selected spinner position to the player of the running
 * MusicService instance.
 */
package com.valrerel.musicplayer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.valrerel.musicplayer.services.MusicService;

public final class EqualizerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
        // Preset 0 is set before the chosen one, so every selection passes through 0 first; the
        // position is narrowed to a short.
        MusicService.instance.player.setReverbPreset((short) 0);
        MusicService.instance.player.setReverbPreset((short) position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
