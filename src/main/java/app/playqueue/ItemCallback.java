package app.playqueue;

import android.view.View;

/**
 * Taps and menu requests of the song rows of SongAdapter and SongSearchAdapter.
 */
public interface ItemCallback {
    /**
     * position is the tapped row's index and view is the row view; both methods get the same pair.
     */
    void onItemClick(int position, View view);

    void showItemMenu(int position, View view);
}
