/*
 * Handles server replies in one of two modes, fixed by the constructor used. In list-save mode it
 * checks the HTTP status in arg1 and the JSON "code" in the body. When both are 200 it writes the
 * songs locally and reports success; otherwise it reports a failure carrying the server's msg or
 * the status. In lyric mode a 200 reply is written into the cache's lrc folder in a form chosen by
 * the Platform, then loaded into the LyricData. Any failure instead sends one error line and marks
 * the lyrics completed.
 */
package app.playback;

import com.google.gson.JsonParser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrerel.musicplayer.models.NEApi;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.Platform;


import java.util.List;

public final class LyricResultHandler extends Handler {
    /**
     * 0 selects list-save mode and 1 selects lyric mode; payload and target change meaning with
     * it.
     */
    public final int kind;
    public final Object payload;
    public final Object target;
    public final String fileName;

    /**
     * Lyric mode: target is the LyricData to fill and payload is the Platform that decides how the
     * body is written.
     */
    public LyricResultHandler(LyricData lyricData, Looper looper, Platform lyricType, String fileName) {
        super(looper);
        this.kind = 1;
        this.target = lyricData;
        this.payload = lyricType;
        this.fileName = fileName;
    }

    /**
     * List-save mode: payload is the song list to store and target is the ListSaveCallback to
     * notify.
     */
    public LyricResultHandler(Looper looper, List list, String fileName, ListSaveCallback callback) {
        super(looper);
        this.kind = 0;
        this.payload = list;
        this.fileName = fileName;
        this.target = callback;
    }

    @Override
    public final void handleMessage(Message message) {
        int intValue;
        // Only kind 0 takes the list-save branch; every other value falls to the lyric branch.
        switch (this.kind) {
            case 0:
                super.handleMessage(message);
                intValue = message.arg1;
                // arg1 carries the HTTP status and obj the response body as a JSON string.
                if (intValue == 200) {
                    JsonObject gsonObject = JsonParser.parseString((String) message.obj).getAsJsonObject();
                    // Songs are written locally only after both the transport status and the
                    // body's own code are 200.
                    if (gsonObject.get("code").getAsInt() == 200) {
                        SongListStore.saveSongs(this.fileName, (List) this.payload);
                        ((ListSaveCallback) this.target).onSuccess();
                        return;
                    } else {
                        ListSaveCallback callback = (ListSaveCallback) this.target;
                        // The server's "msg" field becomes the failure message.
                        RuntimeException runtimeException = new RuntimeException(gsonObject.get("msg").getAsString());
                        callback.onFailure(runtimeException);
                        return;
                    }
                }
                ListSaveCallback resultCallback = (ListSaveCallback) this.target;
                // A non-200 status is reported with the bare number as the message; for example,
                // 404 gives "404".
                RuntimeException runtimeException2 = new RuntimeException(String.valueOf(message.arg1));
                resultCallback.onFailure(runtimeException2);
                return;
            default:
                intValue = message.arg1;
                // l2 and l are the start and end times for the failure line, so it spans from 0 to
                // Long.MAX_VALUE.
                Long l = Long.MAX_VALUE;
                Long l2 = 0L;
                if (intValue == 200) {
                    // The lrc folder is ensured before any platform branch writes into it.
                    FileUtils.createOrExistsDir(AppPreferences.getCacheFolder() + "/lrc");
                    boolean z = false;
                    switch (
                            (Platform) this.payload) {
                        // Plain lyrics are saved exactly as received.
                        case PLAIN:
                            z = LyricData.saveLyric((String) message.obj, AppPreferences.getCacheFolder() + "/lrc/" + this.fileName);
                            break;
                        // The body is parsed into a NetEaseLyricApi and written only if its main
                        // lrc part exists. The klyric, tlyric and romalrc parts are appended in
                        // that order, each followed by CRLF and left empty when absent. A parse
                        // error leaves z false, so the failure line is sent.
                        case NETEASE:
                            String str = (String) message.obj;
                            String str2 = AppPreferences.getCacheFolder() + "/lrc/" + this.fileName;
                            try {
                                NEApi.NetEaseLyricApi lyricApi = new Gson().fromJson(str, NEApi.NetEaseLyricApi.class);
                                if (lyricApi != null && lyricApi.lrc != null) {
                                    // Any old cache file is removed first, so the new lyrics
                                    // replace it.
                                    FileUtils.createFileByDeleteOldFile(str2);
                                    z = LyricData.saveLyric(lyricApi.lrc.lyric + "\r\n" + (lyricApi.klyric != null ? lyricApi.klyric.lyric : "") + "\r\n" + (lyricApi.tlyric != null ? lyricApi.tlyric.lyric : "") + "\r\n" + (lyricApi.romalrc != null ? lyricApi.romalrc.lyric : "") + "\r\n", str2);
                                }
                            } catch (Exception e) {
                            }
                            break;

                        case BILIBILI:
                            LyricData lyricData = (LyricData) this.target;
                            String response = (String) message.obj;
                            String str1 = AppPreferences.getCacheFolder() + "/lrc/" + this.fileName;
                            // Bilibili lyrics are handed to LyricData with the target itself, and
                            // its boolean result decides success.
                            z = LyricData.saveBilibiliLyric(lyricData, response, str1);
                            break;
                    }
                    // The saved file is loaded only when writing succeeded. A failed write, a
                    // non-200 status or a Platform value not listed above all fall through to the
                    // error line and sendCompleted.
                    if (z) {
                        ((LyricData) this.target).loadLyricFile(AppPreferences.getCacheFolder() + "/lrc/" + this.fileName);
                        return;
                    }
                }
                ((LyricData) this.target).sendLine("歌词文件加载失败(" + message.arg1 + ")", l2, l);
                ((LyricData) this.target).sendCompleted();
                return;
        }
    }
}
