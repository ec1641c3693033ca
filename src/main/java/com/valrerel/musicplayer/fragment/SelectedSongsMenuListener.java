/*
 * Acts on the songs selected in SongListFragment's edit mode when an item of the selection menu is
 * chosen. The selection is a list of song paths, resolved through SongListStore.findSongByPath
 * where song objects are needed. Add-to-list, play, add-to-playlist and cache cleaning all end
 * edit mode at once. Delete instead hands over to a confirm dialog with MenuActionCallback kind 1
 * and leaves edit mode unchanged.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.listeners.DialogDismissListener;
import app.playback.SongListStore;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.BulkImportClick;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

public final class SelectedSongsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SongListFragment fragment;

    public SelectedSongsMenuListener(SongListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // One bundle serves the play and add-to-playlist cases, which both name the temporary list
        // "AddListTemp" as the QueueTitle.
        Bundle bundle = new Bundle();
        switch(menuItem.getItemId()) {
            case R.id.item_menu_add_to_list:
                Context context = fragment.getContext();
                ArrayList arrayList = fragment.selectedSongs;
                BulkImportClick bulkImportClick = new BulkImportClick(context, arrayList);
                DialogDismissListener dialogDismissListener = new DialogDismissListener(14);
                // Targets are the names of all song lists except those of kind 2, in the order
                // SongListStore returns them.
                ArrayList arrayList2 = new ArrayList();
                for (Data.SongList songList : (List<Data.SongList>) SongListStore.getSongLists()) {
                    if (songList.getKind() != 2) {
                        arrayList2.add(songList.getName());
                    }
                }
                String[] strArr = (String[]) arrayList2.toArray(new String[0]);
                // With one song, the title's %s becomes that song's quoted title; with more, it
                // becomes the quoted count plus a suffix, so 3 songs give "3" followed by the
                // suffix, all in quotes.
                DialogUtils.showListDialog(context,
                        arrayList.size() == 1
                                ? context.getString(R.string.item_menu_add_s_to_list).replace("%s", "\"" + SongListStore.findSongByPath((String) arrayList.get(0)).getSongTitle() + "\"")
                                : context.getString(R.string.item_menu_add_s_to_list).replace("%s", "\"" + arrayList.size() + "首歌曲\""),
                        strArr, context.getString(R.string.confirm), context.getString(R.string.cancel),
                        bulkImportClick, dialogDismissListener);
                // Edit mode ends as soon as the dialog is shown, before the user picks a list.
                fragment.toggleEditMode();
                break;

            case R.id.item_menu_play:
                // The selection is stored as the temp list before the custom action that names it
                // by its QueueTitle is sent.
                SongListStore.setTempList(fragment.selectedSongs);
                bundle.putString("QueueTitle", "AddListTemp");
                fragment.viewModel.musicController.mediaController.getTransportControls().sendCustomAction("NEW_PLAYLIST", bundle);
                fragment.toggleEditMode();
                break;

            case R.id.item_menu_add_to_playlist:
                SongListStore.setTempList(fragment.selectedSongs);
                bundle.putString("QueueTitle", "AddListTemp");
                // This case differs from the play case only in the action name, ADD_PLAYLIST
                // instead of NEW_PLAYLIST; both send the same bundle.
                fragment.viewModel.musicController.mediaController.getTransportControls().sendCustomAction("ADD_PLAYLIST", bundle);
                fragment.toggleEditMode();
                break;

            case R.id.item_menu_delete:
                // Deletion, and anything after it, happens in MenuActionCallback kind 1 once the
                // dialog is answered.
                DialogUtils.showDeleteSongsDialog(fragment.getContext(), fragment.currentSongList, fragment.selectedSongs,
                        new MenuActionCallback(this, 1));
                break;
            case R.id.item_menu_clean_cache:
                // The cache is cleared for each selected path, and the adapter is refreshed once
                // after the loop.
                for (String cacheName : (ArrayList<String>) fragment.selectedSongs) {
                    MediaFileUtils.clearSongCache(SongListStore.findSongByPath(cacheName));
                }
                fragment.songAdapter.notifyDataSetChanged();
                fragment.toggleEditMode();
                break;
        }

        // Item ids with no matching case also report the click as consumed.
        return true;
    }
}
