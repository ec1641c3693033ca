/*
 * Handles a song picked for the fragment's current list. A path that consists only of a BV-style
 * identifier starts an asynchronous detail request, with a loading dialog shown while it runs and
 * a BiliDetailHandler on the main looper receiving the response. Any other song is added to the
 * list directly, and the list is refreshed.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Looper;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.SongListener;

import app.util.AppUtils;
import playback.BiliDetailHandler;
import app.playback.SongListStore;

import java.util.HashMap;

public final class SongClickListener implements SongListener {
    public final SongListFragment fragment;

    public SongClickListener(SongListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSongSelected(Song data) {
        // matches() has to cover the whole path. For example "BV1ab2" qualifies, but "BV1ab2.mp3"
        // or "/music/BV1ab2" take the local branch.
        if (data.getSongPath().matches("^BV[a-zA-Z0-9]+")) {
            final var mActivity = this.fragment.getActivity();
            final var songPath = data.getSongPath();
            final var listName = this.fragment.listName;
            final var callback = new ActionCallback(1, this);
            // The identifier is put in place of the "${bvid}" placeholder in the configured detail
            // endpoint.
            final var url = AppPreferences.getServerConfig().bApiDetail.replace("${bvid}", songPath);
            final var loadingDialog = DialogUtils.createLoadingDialog(mActivity,
                    AppUtils.getResourceStringOrDefault(R.string.loadingWebList),
                    AppUtils.getResourceStringOrDefault(R.string.loading_success),
                    AppUtils.getResourceStringOrDefault(R.string.loading_fail));
            // The dialog is shown before the request is sent, and it is handed to the handler so
            // that the handler can switch it to the success or fail text that was set here.
            loadingDialog.show();
            // Building the handler on the main looper lets the response touch the dialog and the
            // activity on the UI thread.
            final var requestListener = new BiliDetailHandler(Looper.getMainLooper(), loadingDialog,
                    callback, mActivity, listName);
            HashMap<String, String> headers = new HashMap<>();
            // The stored cookie and a fixed browser User-Agent are sent with every detail request.
            headers.put("Cookie", AppPreferences.getBiliCookie());
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36 Edg/122.0.0.0");
            // The call is kept in SongListStore.currentCall so that other code can reach the
            // request still in flight.
            SongListStore.currentCall = com.valrerel.musicplayer.utils.NetworkUtils.getAsync(url, headers,
                    requestListener);
        } else {
            // A local song is stored as a one-element list, and refreshList then shows it right
            // away.
            SongListStore.addSongsToList(this.fragment.listName, java.util.Collections.singletonList(data));
            this.fragment.refreshList();
        }
    }
}
