/*
 * Callback for a chosen song, with an optional start hook that does nothing by default.
 */
package com.valrerel.musicplayer.utils;

import com.valrerel.musicplayer.models.Song;

public interface SongListener {
    void onSongSelected(Song song);
    default void onStart(){}
}
