/*
 * Confirms deletion of a server-side song list. It shows a loading dialog, sends a delete request
 * to the configured server's listop API and closes the confirmation dialog right away. The reply
 * goes to a MainThreadHandler on the main looper, which also holds the loading dialog, so the
 * result is shown there.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.os.Looper;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;

import loading.LoadingDialog;

public final class DeleteSongClickListener implements DialogInterface.OnClickListener {
    public final SongListMenuItemListener dialogState;

    public DeleteSongClickListener(SongListMenuItemListener state) {
        dialogState = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SongListMenuItemListener state = dialogState;
        LoadingDialog loadingDialog;
        loadingDialog = DialogUtils.createLoadingDialog(state.holder.fragment.getContext(),
                state.holder.fragment.getString(R.string.loading),
                state.holder.fragment.getString(R.string.loading_success),
                state.holder.fragment.getString(R.string.loading_fail));
        loadingDialog.show();
        MainThreadHandler handler = new MainThreadHandler(this, Looper.getMainLooper(), loadingDialog, 0);
        Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
        String serverUrl = serverSettings.url;
        String serverToken = serverSettings.token;
        // The list is read from the adapter at the position stored in the menu listener, so the
        // adapter must still hold the same entries.
        Data.SongList songList = (Data.SongList) state.holder.fragment.listKindAdapter.songLists.get(state.position);
        // The id is the text after the first id= in the list URL; a URL without id=, or ending
        // with it, throws ArrayIndexOutOfBoundsException.
        String songId = songList.getUrl().split("id=")[1];
        // A slash is added only when the server URL lacks a trailing one, so both forms give
        // .../api/listop; am is 1 in admin mode and 0 otherwise.
        NetworkUtils.getAsync(serverUrl + (serverUrl.endsWith("/") ? "" : "/") + "api/listop?op=delete&token=" + serverToken + "&id=" + songId + (AppPreferences.isServerAdminMode() ? "&am=1" : "&am=0"), null, handler);
        dialog.dismiss();
    }
}
