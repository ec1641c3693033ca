/*
 * Confirm handler that removes the given songs from a song list through SongListStore.removeSongs,
 * passing true and an ErrorMsgHolder, and then settles the Cancelable it was given.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.valrerel.musicplayer.models.Data;

import app.core.ErrorMsgHolder;
import app.playback.Cancelable;
import app.playback.SongListStore;

import java.util.ArrayList;
import java.util.List;

public final class RemoveAndDeleteSongsClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Data.SongList songList;
    public final List songs;
    /**
     * This field holds the Cancelable, not the clicked DialogInterface. The onClick parameter of
     * the same name shadows it, so it is reached as this.dialog.
     */
    public final Cancelable dialog;

    public RemoveAndDeleteSongsClickListener(Context context, Data.SongList songList, ArrayList songs, Cancelable dialog) {
        this.context = context;
        this.songList = songList;
        this.songs = songs;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A true result runs execute and a false result runs cancel.
        if (SongListStore.removeSongs(context, songList, songs, true,
                new ErrorMsgHolder(21, this))) {
            this.dialog.execute();
        } else {
            this.dialog.cancel();
        }
    }
}
