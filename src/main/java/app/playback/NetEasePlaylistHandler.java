/*
 * Main-thread handler for the request that lists the user's cloud playlists. arg1 -1 means the
 * connection failed, 200 means success with a JSON body in obj, and any other value is shown as a
 * failure code. On success Gson maps the body to NEApi.NetEaseSongListApi. When its code is 200,
 * each playlist becomes a type-4 Data.SongList with the saved cookie and is registered in
 * SongListStore. If no lists result, onError fires; otherwise onLoaded fires.
 */
package app.playback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import callbacks.ResultCallback;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.NEApi;
import com.valrerel.musicplayer.utils.AppPreferences;

import java.util.ArrayList;

public final class NetEasePlaylistHandler extends Handler {
    public final LoadCallback callback;
    public final Activity activity;

    public NetEasePlaylistHandler(Looper looper, ResultCallback resultCallback, FragmentActivity activity, String uid) {
        super(looper);
        this.callback = resultCallback;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        super.handleMessage(paramMessage);
        if(paramMessage.arg1 == -1) {
            callback.onError();
            Toast.makeText(activity, "连接服务器失败",Toast.LENGTH_SHORT).show();
        }else if(paramMessage.arg1 == 200) {
            String re = (String) paramMessage.obj;
            com.google.gson.Gson g = new com.google.gson.Gson();
            ArrayList<Data.SongList> list = new ArrayList<Data.SongList>();
            try {
                NEApi.NetEaseSongListApi playlist = g.fromJson(re, NEApi.NetEaseSongListApi.class);
                // A body whose code is not 200 yields no lists and therefore ends in onError.
                if(playlist.code == 200) {
                    // Each list's URL is the configured share endpoint plus ?id= and the playlist
                    // id; for example, id 123 gives <endpoint>?id=123.
                    String url = AppPreferences.getServerConfig().nApiShare+"?id=";
                    for(NEApi.Playlist p : playlist.playlist) {
                        Data.SongList songList = new Data.SongList(p.name, "", p.description, 4, url + p.id, p.trackCount);
                        // Every list gets the stored cookie, or an empty string when none is
                        // saved.
                        songList.setCookies(AppPreferences.prefs.getString("netEaseCookie", ""));
                        list.add(songList);
                        // Lists enter the shared store as they are built, so an exception partway
                        // through keeps those already added.
                        SongListStore.addSongList(songList);
                    }
                }
            }catch (Exception e){
                // Parse errors are printed and fall through to the empty-list check below.
                e.printStackTrace();
            }
            if(list.size()==0){
                callback.onError();
                Toast.makeText(activity, "解析播放列表失败:"+paramMessage.arg1, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, "已加载"+list.size()+"个云歌单", Toast.LENGTH_SHORT).show();
                // onLoaded fires only after at least one list was registered.
                callback.onLoaded();
            }
        }else{
            callback.onError();
            Toast.makeText(activity, "获取播放列表失败:"+paramMessage.arg1, Toast.LENGTH_SHORT).show();
        }
    }
}
