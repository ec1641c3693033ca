/*
 * Confirm handler of the "move song list" input dialog. It reads the one-based position the user
 * typed, moves the chosen list there through SongListStore, and rebuilds the fragment's list.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.DialogUtils;

import app.playback.SongListStore;

public final class SongIndexDialogListener implements DialogInterface.OnClickListener {

    public final SongListMenuItemListener holder;

    public SongIndexDialogListener(SongListMenuItemListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SongListMenuItemListener holder = this.holder;
        try {
            Data.SongList songList = (Data.SongList) holder.holder.fragment.listKindAdapter.songLists.get(holder.position);
            // The typed number is one-based and converted here. For example, "3" moves the list to
            // index 2. The list is looked up by the holder's position before the move.
            SongListStore.moveSongList(Integer.parseInt(DialogUtils.inputField.getText().toString()) - 1, songList);
            // As after the up and down buttons, the rows and their listeners are rebuilt.
            holder.holder.fragment.refreshSongLists();
        } catch (NumberFormatException e) {
            // Only a NumberFormatException, such as empty or non-numeric input, is caught. It
            // shows "Number format error" and changes nothing.
            Toast.makeText(holder.holder.fragment.getContext(), "数字格式错误", Toast.LENGTH_SHORT).show();
        }
    }
}
