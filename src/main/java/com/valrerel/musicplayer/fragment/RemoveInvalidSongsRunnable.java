/*
 * Removes from a stored song list every song whose path MediaFileUtils marks with the warning
 * icon. It then posts a Message whose obj is a Boolean outcome. The scan runs on whatever thread
 * executes this runnable, and UI updates are left to the handler, which the constructor requires
 * to be a ProgressHandler.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Handler;
import android.os.Message;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.playback.SongListStore;

import java.util.ArrayList;
import java.util.List;

public final class RemoveInvalidSongsRunnable implements Runnable {
    public final SongListMenuItemListener owner;
    public final Handler handler;

    public RemoveInvalidSongsRunnable(SongListMenuItemListener owner, ProgressHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        SongListMenuItemListener owner = this.owner;
        // The adapter entry supplies only the list name; the list itself is then looked up in
        // SongListStore under that name.
        Data.SongList currentSongListTmp = (Data.SongList) owner.holder.fragment.listKindAdapter.songLists.get(owner.position);
        String songListName = currentSongListTmp.getName();
        boolean result = false;
        Data.SongList currentSongList = SongListStore.songListMap.get(songListName);
        // A list that is missing from the store or has kind 3 is skipped, and result stays false.
        if (currentSongList != null && currentSongList.getKind() != 3) {
            try {
                List<Song> songs = SongListStore.getSongs(songListName);
                List<String> invalidSongIds = new ArrayList<>();
                for (Song song : songs) {
                    // A song counts as invalid when its path maps to round_warning_24; its path,
                    // not an id, is collected for removal.
                    if (MediaFileUtils.getPathIcon(song.getSongPath()) == R.drawable.round_warning_24) {
                        invalidSongIds.add(song.getSongPath());
                    }
                }
                // removeSongs is called even when nothing was found; success means only that no
                // exception was thrown.
                SongListStore.removeSongs(songListName, invalidSongIds);
                result = true;
            } catch (Exception e) {
                // result stays false and the handler reports the failure
            }
        }
        // A message is sent on every path, so the loading dialog always reaches success or
        // failure.
        Message message = new Message();
        message.obj = result;
        handler.sendMessage(message);
    }
}
