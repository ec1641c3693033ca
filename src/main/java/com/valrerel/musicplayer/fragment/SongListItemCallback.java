package com.valrerel.musicplayer.fragment;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.playback.SongListStore;
import app.playqueue.ItemViewHolder;
import playqueue.SongItemListener;
import app.playqueue.SongViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps and long-press menus for songs in either the song-list view or the all-songs view.
 */
public final class SongListItemCallback implements SongItemListener {
    public final SongListFragment songListFragment;

    public SongListItemCallback(SongListFragment songListFragment) {
        this.songListFragment = songListFragment;
    }

    public final void onItemClick(int i, View view) {
        SongListFragment fragment = songListFragment;
        List list;
        if (fragment.isSongListMode) {
            list = fragment.listSongs;
        } else {
            list = fragment.allSongs;
        }
        // Rows past the end of the current list are ignored, which guards against stale rows after
        // a reload.
        if (i >= list.size()) {
            return;
        }
        if (fragment.isMultiSelect) {
            boolean isSongListMode = fragment.isSongListMode;
            SparseBooleanArray checkedItems = fragment.checkedItems;
            ArrayList selectedPaths = fragment.selectedPaths;
            // The two modes use different holder types, so the view tag's cast must match the
            // active adapter.
            if (isSongListMode) {
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                holder.checkBox.toggle();
                fragment.songListView.setItemChecked(i, holder.checkBox.isChecked());
                // The checkbox state is copied into checkedItems so the selection can be restored
                // when rows are rebound.
                checkedItems.put(i, holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    // selectedPaths stores paths, so two songs sharing a path are added and
                    // removed as one.
                    selectedPaths.add(((Song) fragment.listSongs.get(fragment.getSongIndex(i))).getSongPath());
                } else {
                    selectedPaths.remove(((Song) fragment.listSongs.get(fragment.getSongIndex(i))).getSongPath());
                }
                fragment.listSongAdapter.notifyDataSetChanged();
            } else {
                SongViewHolder holder = (SongViewHolder) view.getTag();
                holder.checkBox.toggle();
                fragment.songListView.setItemChecked(i, holder.checkBox.isChecked());
                checkedItems.put(i, holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    selectedPaths.add(((Song) fragment.allSongs.get(fragment.getSongIndex(i))).getSongPath());
                } else {
                    selectedPaths.remove(((Song) fragment.allSongs.get(fragment.getSongIndex(i))).getSongPath());
                }
                fragment.songAdapter.notifyDataSetChanged();
            }
        } else if (AppPreferences.prefs.getBoolean("isSkipToChosen", false)) {
            fragment.viewModel.musicController.mediaController.addQueueItem(SongListStore.toMediaDescription((Song) list.get(fragment.getSongIndex(i))), -2);
        } else if (fragment.viewModel.musicController.mediaController.getQueue().size() == 0) {
            fragment.viewModel.musicController.mediaController.addQueueItem(SongListStore.toMediaDescription((Song) list.get(fragment.getSongIndex(i))), -1);
            fragment.viewModel.musicController.mediaController.getTransportControls().play();
        } else {
            // Otherwise the song is inserted after the current item and playback skips forward to
            // it.
            fragment.viewModel.musicController.mediaController.addQueueItem(SongListStore.toMediaDescription((Song) list.get(fragment.getSongIndex(i))), -1);
            fragment.viewModel.musicController.mediaController.getTransportControls().skipToNext();
        }
    }

    public final void showItemMenu(int i, View view) {
        SongListFragment fragment = songListFragment;
        ArrayList list;
        if (fragment.isSongListMode) {
            list = fragment.listSongs;
        } else {
            list = fragment.allSongs;
        }
        PopupMenu menu = new PopupMenu(fragment.requireContext(), view);
        menu.getMenuInflater().inflate(R.menu.song_item_menu, menu.getMenu());
        // sharing is only offered for web addresses
        if (!((Song) list.get(fragment.getSongIndex(i))).getSongPath()
                .matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            menu.getMenu().removeItem(R.id.item_menu_share);
        }
        if (!MediaFileUtils.hasCache(((Song) list.get(fragment.getSongIndex(i))).getSongPath())) {
            menu.getMenu().removeItem(R.id.item_menu_clean_cache);
        }
        // Song lists cannot delete files, so the delete item is removed in that mode.
        if (fragment.isSongListMode) {
            menu.getMenu().removeItem(R.id.item_menu_delete);
        }
        menu.setOnMenuItemClickListener(new SongMenuItemClickListener(this, list, i));
        menu.show();
    }
}
