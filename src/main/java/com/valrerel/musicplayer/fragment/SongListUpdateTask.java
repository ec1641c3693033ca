/*
 * Applies the result of a SongDownloadTask sync to its SongListFragment, reaching the fragment and
 * list id through the holder's target, which must be that task. Index 0 rebuilds the visible song
 * list, and any other index only re-enables the refresh button.
 */
package com.valrerel.musicplayer.fragment;

import com.valrerel.musicplayer.models.Song;

import app.core.ErrorMsgHolder;
import app.playback.SongListStore;
import app.playqueue.SortOrder;

import java.util.List;

public final class SongListUpdateTask implements Runnable {
    public final int index;
    public final ErrorMsgHolder songListHolder;

    public SongListUpdateTask(ErrorMsgHolder songListHolder, int i) {
        this.index = i;
        this.songListHolder = songListHolder;
    }

    @Override
    public final void run() {
        // Case 0 switches the adapter to DEFAULT_UP, then clears and refills songs from the
        // store's list for listId. It updates the header, notifies the adapter and re-enables the
        // button, then switches to DEFAULT_DW.
        switch (index){
            case 0:
                ((SongDownloadTask)songListHolder.target).songListFragment.songAdapter.sortBy(SortOrder.DEFAULT_UP);
                ((SongDownloadTask)songListHolder.target).songListFragment.songs.clear();
                List<Song> songList_ = SongListStore.getSongs(((SongDownloadTask)songListHolder.target).listId);
                // Each stored entry is replaced with the instance findSongByPath returns for its
                // path, so the list holds the store's own song objects.
                for (Song song: songList_) {
                    ((SongDownloadTask)songListHolder.target).songListFragment.songs.add(SongListStore.findSongByPath(song.getSongPath()));
                }
                ((SongDownloadTask)songListHolder.target).songListFragment.updateHeader(((SongDownloadTask)songListHolder.target).listId);
                ((SongDownloadTask)songListHolder.target).songListFragment.songAdapter.notifyDataSetChanged();
                ((SongDownloadTask)songListHolder.target).songListFragment.refreshButton.setEnabled(true);
                ((SongDownloadTask)songListHolder.target).songListFragment.songAdapter.sortBy(SortOrder.DEFAULT_DW);
                break;
            default:
                ((SongDownloadTask)songListHolder.target).songListFragment.refreshButton.setEnabled(true);
        }
    }
}
