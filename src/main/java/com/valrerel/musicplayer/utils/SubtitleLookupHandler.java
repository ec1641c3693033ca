/*
 * Second step of a subtitle lookup. It parses the reply with SongListStore.parseSong, fills the
 * server's subtitle URL template from the parsed Song and starts the subtitle request. That
 * request's reply goes to an OwnerHandler on the main Looper. A non-200 status or an unparsable
 * reply is reported to the LyricData listener with state ERROR.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.playback.SongListStore;
import com.valrerel.musicplayer.models.Song;

import java.util.Map;

public final class SubtitleLookupHandler extends Handler {

    public final LyricData listener;
    public final Map headers;
    public final String bvid;

    public SubtitleLookupHandler(LyricData listener, Looper looper, Map headers, String bvid) {
        super(looper);
        this.listener = listener;
        this.headers = headers;
        this.bvid = bvid;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.arg1 == 200) {
            Song newSong = SongListStore.parseSong((String) msg.obj, true);
            if (newSong != null) {
                // The parsed Song's mPath fills ${bvid} and its mLyric fills ${cid}; for a
                // template a=${bvid}&b=${cid}, mPath X and mLyric 7 give a=X&b=7.
                String url = AppPreferences.getServerConfig().bApiSubtitle
                        .replace("${bvid}", newSong.mPath)
                        .replace("${cid}", newSong.mLyric);
                OwnerHandler subtitleHandler = new OwnerHandler(this, Looper.getMainLooper(), 10);
                // The headers given at construction are sent again with the subtitle request.
                NetworkUtils.getAsync(url, headers, subtitleHandler);
            } else {
                listener.showError("解析cid失败\n" + msg.obj, LyricState.ERROR);
            }
        } else {
            listener.showError("获取cid失败(" + msg.arg1 + ")", LyricState.ERROR);
        }
    }
}
