/*
 * Handles the up, down and more buttons of a song list row. Actions 0 and 1 move the list one
 * place toward the start or the end through SongListStore and then refresh the fragment. Any other
 * action opens the item's popup menu.
 */
package app.playqueue;

import android.view.View;

import com.valrerel.musicplayer.fragment.SongListFragment;
import com.valrerel.musicplayer.fragment.SongListItemMenuHandler;
import com.valrerel.musicplayer.models.Data;

import app.playback.SongListStore;

public final class SongListClickListener implements View.OnClickListener {

    public final int action;
    public final SongListAdapter holder;
    public final int position;

    public SongListClickListener(SongListAdapter holder, int position, int action) {
        this.action = action;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                SongListFragment fragment = ((SongListItemMenuHandler) holder.listener).fragment;
                // The list is read from the fragment's listKindAdapter at this position. The
                // target is position - 1, which is -1 for the first row.
                SongListStore.moveSongList(position - 1, (Data.SongList) fragment.listKindAdapter.songLists.get(position));
                fragment.refreshSongLists();
                break;
            }
            case 1: {
                SongListFragment fragment = ((SongListItemMenuHandler) holder.listener).fragment;
                SongListStore.moveSongList(position + 1, (Data.SongList) fragment.listKindAdapter.songLists.get(position));
                fragment.refreshSongLists();
                break;
            }
            default:
                ((SongListItemMenuHandler) holder.listener).showPopupMenu(position, v);
                break;
        }
    }
}
