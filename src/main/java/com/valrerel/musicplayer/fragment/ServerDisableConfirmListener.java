/*
 * Confirm action for turning server mode off: it stores isUseServer as false, removes the locally
 * held song lists of the server kind, reloads the main activity's lists, and unchecks the switch.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;

import app.playback.SongListStore;
import com.valrerel.musicplayer.activities.MainActivity;

public final class ServerDisableConfirmListener implements DialogInterface.OnClickListener {
    public final ServerToggleListener toggleListener;

    public ServerDisableConfirmListener (ServerToggleListener listener) {
        this.toggleListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        toggleListener.fragment.sharedPreferences.edit().putBoolean("isUseServer",false).apply();
        // 3 is the server song list kind
        SongListStore.removeSongListsOfKind(3);
        MainActivity.instance.reloadSongLists(true);
        // The toggle listener returned false, so the switch is still checked until this call
        // brings it in line with the stored flag.
        toggleListener.fragment.useServerPreference.setChecked(false);
    }
}
