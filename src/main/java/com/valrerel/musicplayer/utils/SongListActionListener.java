package com.valrerel.musicplayer.utils;

import com.valrerel.musicplayer.models.Data;

/**
 * Answer of the song-list editor (DialogUtils.showSongListDialog): the confirmed list, or cancel.
 */
public interface SongListActionListener {
    void handleSongList(Data.SongList songList);
    /**
     * Called when the editor closes without a list.
     */
    void onCancel();
}
