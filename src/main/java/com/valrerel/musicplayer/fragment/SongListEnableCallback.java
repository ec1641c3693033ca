/*
 * Re-enables the refresh control that was disabled while a load ran, on success or failure.
 * Indexes 0 to 4 belong to the song-list refresh button and reload the current list on success.
 * Any other index belongs to refreshListButton and rebuilds the kind tabs on success.
 */
package com.valrerel.musicplayer.fragment;

import app.playback.LoadCallback;

public final class SongListEnableCallback implements LoadCallback {
    public final SongListFragment songListFragment;
    public final int index;

    public SongListEnableCallback(SongListFragment songListFragment, int i) {
        this.index = i;
        this.songListFragment = songListFragment;
    }

    @Override
    public final void onLoaded(){
        // Cases 0 to 4 do the same work: the list is reloaded before the button is enabled again.
        switch (index){
            case 0:
                songListFragment.reloadCurrent();
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 1:
                songListFragment.reloadCurrent();
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 2:
                songListFragment.reloadCurrent();
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 3:
                songListFragment.reloadCurrent();
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 4:
                songListFragment.reloadCurrent();
                songListFragment.refreshButton.setEnabled(true);
                break;
            default:
                songListFragment.updateKindTabs();
                songListFragment.refreshListButton.setEnabled(true);
        }
    }

    @Override
    public final void onError() {
        // On error nothing is reloaded; only the matching button is enabled again so the user can
        // retry.
        switch (index){
            case 0:
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 1:
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 2:
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 3:
                songListFragment.refreshButton.setEnabled(true);
                break;
            case 4:
                songListFragment.refreshButton.setEnabled(true);
                break;
            default:
                songListFragment.refreshListButton.setEnabled(true);
        }
    }
}
