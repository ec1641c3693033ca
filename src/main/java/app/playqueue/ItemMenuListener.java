package app.playqueue;

import android.view.View;

/**
 * Opens the menu of one song-list row of SongListAdapter.
 */
public interface ItemMenuListener {
    /**
     * anchor is the view the popup attaches to; position selects the song list.
     */
    void showPopupMenu(int position, View anchor);
}
