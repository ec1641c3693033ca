/*
 * Dialog button handler that copies the URL of one song list to the clipboard through
 * AuthHelper.copyText when clicked.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.valrerel.musicplayer.models.Data;

import auth.AuthHelper;

public final class CopyUrlListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Context context;
    public final Data.SongList songList;

    public CopyUrlListener(Context context, Data.SongList songList, int type) {
        this.type = type;
        this.context = context;
        this.songList = songList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Type 0 and any other value copy songList.getUrl() in the same way, so type does not
        // change the result.
        switch (type) {
            case 0:
                AuthHelper.copyText(context, songList.getUrl());
                return;
            default:
                AuthHelper.copyText(context, songList.getUrl());
                return;
        }
    }
}
