/*
 * A LoadCallback that refreshes the kind tabs of the host's SongListFragment after a list has
 * finished loading.
 */
package com.valrerel.musicplayer.fragment;

import app.playback.LoadCallback;

public final class OpenListCallback implements LoadCallback {
    public final SongListActions host;

    public OpenListCallback(SongListActions songListHost) {
        this.host = songListHost;
    }

    @Override
    public final void onLoaded() {
        this.host.songListFragment.updateKindTabs();
    }
}
