/*
 * Re-sorts SongListFragment's song adapter from the sort popup menu. Each item id maps to one
 * SortOrder, ascending or descending by default order, title, artist or album, which is passed to
 * the adapter's sortBy.
 */
package com.valrerel.musicplayer.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.playqueue.SortOrder;
import com.valrerel.brownmusic.mpvl.R;

public final class SortMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final SongListFragment fragment;

    public SortMenuItemListener(SongListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.sort_default: fragment.songAdapter.sortBy(SortOrder.DEFAULT_UP);break;
            case R.id.sort_default_down: fragment.songAdapter.sortBy(SortOrder.DEFAULT_DW);break;
            case R.id.sort_title_up: fragment.songAdapter.sortBy(SortOrder.TITLE_UP);break;
            case R.id.sort_title_down: fragment.songAdapter.sortBy(SortOrder.TITLE_DW);break;
            case R.id.sort_artist_up: fragment.songAdapter.sortBy(SortOrder.ARTIST_UP);break;
            case R.id.sort_artist_down: fragment.songAdapter.sortBy(SortOrder.ARTIST_DW);break;
            case R.id.sort_album_up: fragment.songAdapter.sortBy(SortOrder.ALBUM_UP);break;
            case R.id.sort_album_down: fragment.songAdapter.sortBy(SortOrder.ALBUM_DW);break;
        }
        // The adapter is refreshed and true is returned for every click, even for an id with no
        // case, which leaves the order unchanged.
        fragment.songAdapter.notifyDataSetChanged();
        return true;
    }
}
