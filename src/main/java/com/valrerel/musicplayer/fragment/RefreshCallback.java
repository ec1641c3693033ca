/*
 * Refreshes the song list fragment's kind tabs once a load finishes. It reaches the fragment
 * through the SongListActions host it was built with.
 */
package com.valrerel.musicplayer.fragment;

import app.playback.LoadCallback;

public final class RefreshCallback implements LoadCallback {
    public final SongListActions owner;

    public RefreshCallback(SongListActions host) {
        this.owner = host;
    }

    @Override
    public final void onLoaded() {
        owner.songListFragment.updateKindTabs();
    }
}
