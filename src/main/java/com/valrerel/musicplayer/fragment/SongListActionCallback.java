/*
 * Refreshes SongListFragment once loading finishes: index 2 rebuilds the kind tabs through
 * updateKindTabs, while index 0, 1 or any other value reloads the current list.
 */
package com.valrerel.musicplayer.fragment;

import app.playback.LoadCallback;

public final class SongListActionCallback implements LoadCallback {
    public final SongListFragment songListFragment;
    public final int index;

    /**
     * i picks the follow-up action that onLoaded runs.
     */
    public SongListActionCallback(SongListFragment songListFragment, int i) {
        this.index = i;
        this.songListFragment = songListFragment;
    }

    @Override
    public final void onLoaded() {
        switch (index){
            case 0:
                songListFragment.reloadCurrent();
                break;
            case 1:
                songListFragment.reloadCurrent();
                break;
            case 2:
                songListFragment.updateKindTabs();
                break;
            default:
                songListFragment.reloadCurrent();
        }
    }
}
