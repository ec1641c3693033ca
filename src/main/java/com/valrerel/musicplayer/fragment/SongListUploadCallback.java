/*
 * Saves an edited song list. A server list, kind 3, gets a loading dialog and an edit request
 * carrying its id, name and summary, and SongListLoadHandler on the main looper receives the
 * reply. Any other kind is updated in the local store at once and the list view is refreshed.
 * onCancel does nothing.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Looper;

import app.playback.SongListStore;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;
import com.valrerel.musicplayer.utils.SongListActionListener;
import loading.LoadingDialog;

import java.net.URLEncoder;

public final class SongListUploadCallback implements SongListActionListener {
    public final SongListMenuItemListener owner;

    public SongListUploadCallback(SongListMenuItemListener songListDialogState) {
        this.owner = songListDialogState;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void handleSongList(Data.SongList songListToLoad) {
        // 3 is the server song list kind
        if (songListToLoad.getKind() == 3) {
            LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(owner.holder.fragment.getContext(), owner.holder.fragment.getString(R.string.loading), owner.holder.fragment.getString(R.string.loading_success), owner.holder.fragment.getString(R.string.loading_fail));
            loadingDialog.show();
            Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
            Looper mainLooper = Looper.getMainLooper();
            SongListLoadHandler songListLoadHandler = new SongListLoadHandler(this, mainLooper, songListToLoad, loadingDialog);
            String serverUrl = serverSettings.url;
            String token = serverSettings.token;
            // The id is the text after "id=" in the list URL, so ".../list?id=42" gives 42; the
            // name keeps only the part before the first " ◎", so "Rock ◎x" becomes "Rock".
            String songListId = songListToLoad.getUrl().split("id=")[1];
            String songListName = songListToLoad.getName().split(" ◎")[0];
            String songListSummary = songListToLoad.getSummary();
            // Builds <url>[/]api/listop?op=edit&token=…&id=…&am=1 or &am=0 for admin mode; a slash
            // is added only when the base URL lacks one, and only the name and summary are
            // URL-encoded.
            NetworkUtils.getAsync(serverUrl + (serverUrl.endsWith("/") ? "" : "/") + "api/listop?op=edit&token=" + token + "&id=" + songListId + (AppPreferences.isServerAdminMode() ? "&am=1" : "&am=0") + "&name=" + URLEncoder.encode(songListName) + "&summary=" + URLEncoder.encode(songListSummary), null, songListLoadHandler);

        } else {
            // The local entry is fetched by the menu's position from the adapter and passed with
            // the edited copy to SongListStore.updateSongList before refreshing.
            Data.SongList localSongList = (Data.SongList) owner.holder.fragment.listKindAdapter.songLists.get(owner.position);
            SongListStore.updateSongList(localSongList, songListToLoad);
            owner.holder.fragment.refreshSongLists();
        }

    }

}
