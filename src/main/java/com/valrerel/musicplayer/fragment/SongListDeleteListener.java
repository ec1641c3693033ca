/*
 * Dialog listener for deleting a song list from its menu, where the action code picks the
 * behavior: 1 deletes the list at the menu's stored position and refreshes, 0 and 2 only dismiss,
 * and other codes do nothing.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;

import app.playback.SongListStore;

public final class SongListDeleteListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SongListMenuItemListener owner;

    public SongListDeleteListener (SongListMenuItemListener ac, int action) {
        this.action = action;
        this.owner = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                // The name is resolved from the adapter at the stored position before
                // refreshSongLists runs.
                SongListStore.deleteSongList(owner.holder.fragment.listKindAdapter.getSongListName(owner.position));
                owner.holder.fragment.refreshSongLists();
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
