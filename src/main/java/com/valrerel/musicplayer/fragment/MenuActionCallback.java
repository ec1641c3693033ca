/*
 * Runs a follow-up step after a song menu action completes. The listener it was given is cast to
 * the concrete listener type that matches the mode.
 */
package com.valrerel.musicplayer.fragment;

import androidx.appcompat.widget.PopupMenu;

import app.playback.Cancelable;

/**
 * Mode 0 reloads the song list of a SongMenuItemClickListener. Any other mode needs a
 * SelectedSongsMenuListener and clears its selection.
 */
public final class MenuActionCallback implements Cancelable {
    /**
     * The concrete type has to match the mode, otherwise the cast in execute throws
     * ClassCastException.
     */
    public final PopupMenu.OnMenuItemClickListener listener;
    public final int mode;

    public MenuActionCallback(PopupMenu.OnMenuItemClickListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void execute() {
        switch (mode) {
            case 0 -> {
                final var menuListener = (SongMenuItemClickListener) listener;
                final var fragment = menuListener.songListItemCallback.songListFragment;
                // The list is reloaded under its current name, so any change made by the menu
                // action shows up in the view.
                fragment.showSongList(fragment.listName);
            }
            default -> {
                final var menuListener = (SelectedSongsMenuListener) listener;
                // Selection state is cleared before the adapter is told to redraw, so rows are
                // rebound with no check marks.
                menuListener.fragment.setAllChecked(false);
                menuListener.fragment.selectedSongs.clear();
                menuListener.fragment.songAdapter.notifyDataSetChanged();
                // After the selection is reset, the current list is reloaded so that the change
                // made by the batch action is displayed.
                menuListener.fragment.reloadCurrent();
            }
        }
    }
}
