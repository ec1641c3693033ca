package com.google.android.material.color.utilities;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import java.util.function.Function;

/**
 * The app's mapping functions for streams, one kind each (not part of Material).
 * 7: a song list to the icon of its kind. 8, 9, 10: a song to its path. 12: a list name (the
 * names come as they are).
 */
public final class h_2 implements Function {
    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 7:
                return MediaFileUtils.getSourceIcon(((Data.SongList) o).getKind());
            case 8:
            case 9:
            case 10:
                return ((Song) o).getSongPath();
            default:
                return o;
        }
    }
}
