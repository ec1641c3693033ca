/*
 * Shows the per-list popup menu for a row of SongListFragment's list adapter, trimming items by
 * the list's kind before showing it. The full menu is inflated first. Kinds 0, 1 and 5 then lose
 * share, kind 3 loses delete-not-found, and other kinds keep every item. The chosen item is
 * handled by SongListMenuItemListener, which receives the row position.
 */
package com.valrerel.musicplayer.fragment;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.playqueue.ItemMenuListener;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

public final class SongListItemMenuHandler implements ItemMenuListener {
    public final SongListFragment fragment;

    public SongListItemMenuHandler(SongListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void showPopupMenu(int position, View view) {
        PopupMenu popupMenu = new PopupMenu(fragment.requireContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.songlist_item_menu, popupMenu.getMenu());
        // The position indexes listKindAdapter.songLists, so it must lie within that list's range.
        switch (((Data.SongList) fragment.listKindAdapter.songLists.get(position)).getKind()) {
            case 0:
            case 1:
                popupMenu.getMenu().removeItem(R.id.item_menu_share);
                break;
            case 3:
                popupMenu.getMenu().removeItem(R.id.item_menu_delete_not_found);
                break;
            case 5:
                popupMenu.getMenu().removeItem(R.id.item_menu_share);
                break;
        }
        popupMenu.setOnMenuItemClickListener(new SongListMenuItemListener(this, position));
        popupMenu.show();
    }
}
