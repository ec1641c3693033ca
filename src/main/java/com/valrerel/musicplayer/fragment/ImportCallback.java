package com.valrerel.musicplayer.fragment;

import app.playback.LoadCallback;

/**
 * Once a song list import has loaded, the host fragment's kind tabs are refreshed.
 */
public final class ImportCallback implements LoadCallback {
    public final SongListHost host;

    public ImportCallback(SongListHost songListHost) {
        this.host = songListHost;
    }

    @Override
    public final void onLoaded() {
        this.host.songListFragment.updateKindTabs();
    }
}
