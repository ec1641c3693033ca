/*
 * When a dialog button is clicked, removes the given songs from a song list through SongListStore.
 * It then settles the Cancelable it was given according to the result.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

import app.core.ErrorMsgHolder;
import app.playback.Cancelable;
import app.playback.SongListStore;

import com.valrerel.musicplayer.models.Data;

import java.util.ArrayList;
import java.util.List;

public final class RemoveSongsClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public final Data.SongList songList;

    public final List songs;

    /**
     * This is a Cancelable, not the DialogInterface the click arrives on. onClick leaves that
     * interface untouched.
     */
    public final Cancelable dialog;

    public RemoveSongsClickListener(Context context, Data.SongList songList, ArrayList songs, Cancelable dialog) {
        this.context = context;
        this.songList = songList;
        this.songs = songs;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // When removeSongs returns false the dialog is cancelled, and when it returns true the dialog
        // is executed. Errors are passed through an ErrorMsgHolder.
        if (!SongListStore.removeSongs(context, songList,
                songs
                , false, new ErrorMsgHolder(20, this))) {
            dialog.cancel();
        } else {
            dialog.execute();
        }
    }
}
