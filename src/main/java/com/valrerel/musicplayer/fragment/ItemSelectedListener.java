/*
 * Applies the equalizer preset chosen in a spinner, then asks the fragment to resynchronise its
 * band seek bars. Positions 0 to size-2 are passed to the player as preset numbers. The last
 * position passes -1, the same value DialogClickListener sets when a level is typed in.
 */
package com.valrerel.musicplayer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.valrerel.musicplayer.services.MusicService;

import java.util.ArrayList;
import java.util.List;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final ModernPlayFragment fragment;
    public final List items;

    public ItemSelectedListener(ModernPlayFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        // With 6 items, positions 0 to 4 select presets 0 to 4 and position 5 passes -1.
        if (i <= items.size() - 2) {
            MusicService.instance.player.setPreset((short) i);
            this.fragment.syncEqualizerBars();
        } else if (i == items.size() - 1) {
            MusicService.instance.player.setPreset((short) -1);
            this.fragment.syncEqualizerBars();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
