/*
 * A LoadCallback that refreshes the kind tabs of the host's SongListFragment once loading
 * completes.
 */
package com.valrerel.musicplayer.fragment;

import app.playback.LoadCallback;

public final class WebListCallback implements LoadCallback {
    public final SongListActions host;

    public WebListCallback(SongListActions songListHost) {
        this.host = songListHost;
    }

    @Override
    public final void onLoaded() {
        this.host.songListFragment.updateKindTabs();
    }
}
