/*
 * A LoadCallback that, once loading finishes, refreshes the kind tabs of the SongListFragment
 * reached through its SongListActions host.
 */
package com.valrerel.musicplayer.fragment;

import app.playback.LoadCallback;

public final class ImportCallback implements LoadCallback {
    public final SongListActions host;

    public ImportCallback(SongListActions songListHost) {
        this.host = songListHost;
    }

    @Override
    public final void onLoaded() {
        this.host.songListFragment.updateKindTabs();
    }
}
