/*
 * DialogAction for a song list's share dialog. Confirm copies the given title text through
 * AuthHelper.copyText. Dismiss sends an op=ushare request to the server for the list. Both button
 * labels come from string resources, and DialogButtonClick closes the dialog before calling either
 * method.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.os.Looper;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

import auth.AuthHelper;
import app.util.AppUtils;

public final class SongShareOption implements DialogAction {
    public final Context context;
    public final String title;
    public final Data.SongList songList;

    public SongShareOption(Context context, String title, Data.SongList songList) {
        this.context = context;
        this.title = title;
        this.songList = songList;
    }

    @Override
    public final void onDismiss() {
        Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
        OwnerHandler handler = new OwnerHandler(this, Looper.getMainLooper(), 9);
        // Builds the URL the same way ServerSongShareClick does: a slash is added only when
        // missing, and the id comes from the list URL. The reply goes to an OwnerHandler on the
        // main looper.
        NetworkUtils.getAsync(serverSettings.url + (serverSettings.url.endsWith("/") ? "" : "/") + "api/listop?op=ushare&token=" + serverSettings.token + "&id=" + MediaFileUtils.getPlaylistId(this.songList.getUrl()), null, handler);
    }

    @Override
    public final String getCancelText() {
        return AppUtils.getResourceStringOrDefault(R.string.cancelHistoryShare);
    }

    @Override
    public final void onConfirm() {
        AuthHelper.copyText(this.context, this.title);
    }

    @Override
    public final String getConfirmText() {
        return AppUtils.getResourceStringOrDefault(R.string.copyQR);
    }
}
