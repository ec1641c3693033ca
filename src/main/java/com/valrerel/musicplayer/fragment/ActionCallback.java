/*
 * Runs a follow-up UI refresh when a load reported through LoadCallback finishes, with the step
 * chosen by kind and its target carried in payload.
 */
package com.valrerel.musicplayer.fragment;

import com.valrerel.musicplayer.activities.MainActivity;

import app.playback.LoadCallback;

public final class ActionCallback implements LoadCallback {
    public final int kind;
    public final Object payload;

    public ActionCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onLoaded() {
        // Kind 0 ignores payload and refreshes the main activity's song lists. Kind 1 needs a
        // SongClickListener payload, and any other kind needs a ServerPlaylistHandler, so a
        // payload of the wrong type throws ClassCastException.
        switch (kind) {
            case 0: {
                MainActivity.instance.refreshSongLists(false);
                break;
            }
            case 1: {
                SongClickListener songClickListener = (SongClickListener) payload;
                songClickListener.fragment.refreshList();
                break;
            }
            default: {
                ServerPlaylistHandler serverPlaylistHandler = (ServerPlaylistHandler) payload;
                serverPlaylistHandler.loadingDialog.showSuccess();
                serverPlaylistHandler.fragment.songListFragment.updateKindTabs();
            }
        }
    }
}
