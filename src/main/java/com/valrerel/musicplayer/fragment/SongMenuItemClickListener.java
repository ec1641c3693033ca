package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import callbacks.DispatchCallback;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.playback.SongListStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the per-song popup menu; position is a list row, mapped through getSongIndex before each
 * lookup.
 */
public final class SongMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final SongListItemCallback songListItemCallback;
    /**
     * Holds the list the menu was built from, listSongs or allSongs, depending on the mode at that
     * time.
     */
    public final List songs;
    public final int position;

    public SongMenuItemClickListener(SongListItemCallback songListItemCallback, ArrayList arrayList, int i) {
        this.songListItemCallback = songListItemCallback;
        this.songs = arrayList;
        this.position = i;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        List songs = this.songs;
        int position = this.position;
        SongListFragment fragment = this.songListItemCallback.songListFragment;
        switch (itemId) {
            case R.id.item_menu_add_to_list: {
                Context context = fragment.getContext();
                DialogUtils.showAddToListDialog(context, (Song) songs.get(fragment.getSongIndex(position)));
                break;
            }
            case R.id.item_menu_add_to_playlist: {
                fragment.viewModel.musicController.mediaController.addQueueItem(SongListStore.toMediaDescription((Song) songs.get(fragment.getSongIndex(position))));
                break;
            }
            // After clearing the cache, only the adapter for the current mode is refreshed so its
            // cache marker updates.
            case R.id.item_menu_clean_cache: {
                MediaFileUtils.cleanCache((Song) songs.get(fragment.getSongIndex(position)));
                if (fragment.isSongListMode) {
                    fragment.listSongAdapter.notifyDataSetChanged();
                    break;
                }
                fragment.songAdapter.notifyDataSetChanged();
                break;
            }
            // Deletion goes through a dialog with a one-path list; the launcher lets the system
            // confirm the removal.
            case R.id.item_menu_delete: {
                ArrayList list = new ArrayList<>();
                list.add(((Song) songs.get(fragment.getSongIndex(position))).getSongPath());
                DialogUtils.showDeleteDialog(fragment.getContext(), fragment.deleteLauncher, list, new SongDeleteCallback(this, 0));
                break;
            }
            case R.id.item_menu_edit: {
                MainActivity activity = MainActivity.instance;
                DialogUtils.showEditDialog(activity, (Song) songs.get(fragment.getSongIndex(position)), MainActivity.instance.editResultLauncher,
                        new DispatchCallback(18, this));
                break;
            }
            // Reads from the fragment's current list rather than the captured one, so it follows
            // the mode at the moment of the click.
            case R.id.item_menu_moreInfo: {
                int index = fragment.getSongIndex(position);
                if (fragment.isSongListMode) {
                    DialogUtils.showSongInfo(fragment.getContext(), ((Song) fragment.listSongs.get(index)).getSongPath());
                    break;
                }
                DialogUtils.showSongInfo(fragment.getContext(), ((Song) fragment.allSongs.get(index)).getSongPath());
                break;
            }
            case R.id.item_menu_next_play: {
                // Index -1 inserts the song as the next item, which is what "next play" relies on.
                fragment.viewModel.musicController.mediaController.addQueueItem(SongListStore.toMediaDescription((Song) songs.get(fragment.getSongIndex(position))), -1);
                break;
            }
            case R.id.item_menu_play: {
                // Index -2 asks the queue to play this song right away.
                fragment.viewModel.musicController.mediaController.addQueueItem(SongListStore.toMediaDescription((Song) songs.get(fragment.getSongIndex(position))), -2);
                break;
            }
            case R.id.item_menu_share: {
                Context context = fragment.getContext();
                DialogUtils.shareSong(context, (Song) songs.get(fragment.getSongIndex(position)));
                break;
            }
            default:
                break;
        }
        // Always reports the click as handled, including unknown items.
        return true;
    }
}
