/*
 * Dialog button handler that sends a shared song's details to the server for the list named by
 * DialogUtils.currentListName. It acts only when that list exists in SongListStore.songListMap and
 * has kind 3; otherwise the click does nothing. When it acts, it shows a loading dialog and sends
 * one asynchronous GET request with op=sshare. The response goes to a main-looper handler that
 * holds the loading dialog.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.MainThreadHandler;
import com.valrerel.musicplayer.models.Data;

import java.util.HashMap;

import loading.LoadingDialog;
import app.playback.SongListStore;
import app.util.AppUtils;

public final class ServerSongShareClick implements DialogInterface.OnClickListener {
    public final Context context;
    public final Data.ShareServerSong shareSong;

    public ServerSongShareClick(Context context, Data.ShareServerSong shareSong) {
        this.context = context;
        this.shareSong = shareSong;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        HashMap songListList = SongListStore.songListMap;
        // containsKey is checked first because get on a missing name would return null and the
        // cast call would fail. Kind 3 is the only kind that leads to a request.
        if (songListList.containsKey(DialogUtils.currentListName) && ((Data.SongList) songListList.get(DialogUtils.currentListName)).getKind() == 3) {
            String loadingText = AppUtils.getResourceStringOrDefault(R.string.loading);
            String successText = AppUtils.getResourceStringOrDefault(R.string.loading_success);
            String failText = AppUtils.getResourceStringOrDefault(R.string.loading_fail);
            LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(this.context, loadingText, successText, failText);
            loadingDialog.show();
            MainThreadHandler handler = new MainThreadHandler(this, Looper.getMainLooper(), loadingDialog, 2);
            Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
            NetworkUtils.getAsync(serverSettings.url + (serverSettings.url.endsWith("/") ? "" : "/") + "api/listop?op=sshare&token=" + serverSettings.token + "&by=" + this.shareSong.u + "&id=" + MediaFileUtils.getPlaylistId(((Data.SongList) songListList.get(DialogUtils.currentListName)).getUrl()) + "&sid=" + this.shareSong.l + "&secret=" + this.shareSong.p, null, handler);
        }
    }
}
