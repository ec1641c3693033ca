/*
 * Handles the server reply to a playlist request on the given looper. arg1 of 200 means the
 * request succeeded, and obj holds the JSON body. When the body's code is also 200, it points
 * songList at the server's api/playlist URL for the returned list_id. It then stores a new list
 * with the returned name, author and summary, and imports it from the web with the current token
 * and admin flag. Any other status or code closes the loading dialog and shows loading_fail with
 * the status number or the server's msg in brackets.
 */
package com.valrerel.musicplayer.fragment;

import com.google.gson.JsonParser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;

import loading.LoadingDialog;
import app.playback.SongListStore;

public final class ServerPlaylistHandler extends Handler {
    public final Data.SongList songList;
    public final SongListActions fragment;
    public final LoadingDialog loadingDialog;
    public final Data.ServerSettings settings;

    public ServerPlaylistHandler(SongListActions host, Looper looper, Data.SongList songList, Data.ServerSettings serverSettings, LoadingDialog loadingDialog) {
        super(looper);
        this.fragment = host;
        this.songList = songList;
        this.settings = serverSettings;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int i = message.arg1;
        LoadingDialog loadingDialog = this.loadingDialog;
        SongListFragment songListFragment = this.fragment.songListFragment;
        if (i == 200) {
            JsonObject result = JsonParser.parseString((String) message.obj).getAsJsonObject();
            if (result.get("code").getAsInt() == 200) {
                JsonObject data = result.get("data").getAsJsonObject();
                Data.ServerSettings serverSettings = this.settings;
                String playlistUrl = new StringBuilder().append(serverSettings.url).append(serverSettings.url.endsWith("/") ? "" : "/").append("api/playlist?id=").append(data.get("list_id").getAsString()).toString();
                Data.SongList songList = this.songList;
                // songList is changed in place, so whoever passed it in sees the new url too.
                songList.setUrl(playlistUrl);
                SongListStore.addSongList(new Data.SongList(data.get("name").getAsString(), data.get("author").getAsString(), data.get("summary").getAsString(), songList.getKind(), songList.getUrl(), 0));

                ActionCallback callback = new ActionCallback(2, this);
                // The imported list is named "name ◎author", for example "Mix ◎Ann", while the
                // stored list uses the bare name.
                String shareName = data.get("name").getAsString() + " ◎" + data.get("author").getAsString();
                // The token and am flag go only on the import request, with am=1 in server admin
                // mode and am=0 otherwise. The loading dialog stays open on this path;
                // ActionCallback in mode 2 is given this handler.
                SongListStore.importWebList(songListFragment.getActivity(), callback, shareName, songList.getUrl() + "&token=" + AppPreferences.getServerSettings().token + (AppPreferences.isServerAdminMode() ? "&am=1" : "&am=0"));
            } else {
                loadingDialog.dismiss();
                Toast.makeText(songListFragment.getContext(), songListFragment.getString(R.string.loading_fail) + "(" + result.get("msg").getAsString() + ")", Toast.LENGTH_SHORT).show();
            }
        } else {
            loadingDialog.dismiss();
            Toast.makeText(songListFragment.getContext(), songListFragment.getString(R.string.loading_fail) + "(" + message.arg1 + ")", Toast.LENGTH_SHORT).show();
        }
    }
}
