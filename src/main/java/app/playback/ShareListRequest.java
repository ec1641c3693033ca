package app.playback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valrerel.musicplayer.models.Song;

import java.util.ArrayList;

import loading.LoadingDialog;

/**
 * The reply to a new NetEase list's playlist request (the nApiList URL of its share link): arg1 is
 * -1 when the server was not reached, else the HTTP status with the body in obj. The songs become
 * the whole list, and the dialog and the callback hear how it ended.
 */
public final class ShareListRequest extends Handler {
    public final LoadingDialog dialog;
    public final LoadCallback callback;
    public final Activity activity;
    public final String url;
    public final String name;

    public ShareListRequest(Looper looper, LoadingDialog dialog, LoadCallback callback, Activity activity, String url, String name) {
        super(looper);
        this.dialog = dialog;
        this.callback = callback;
        this.activity = activity;
        this.url = url;
        this.name = name;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // -1 comes before the status check, so an unreachable server never reaches the parser.
        if (msg.arg1 == -1) {
            dialog.showFailure();
            callback.onError();
            Toast.makeText(activity, "连接服务器失败", Toast.LENGTH_SHORT).show();
        } else if (msg.arg1 == 200) {
            // Only a 200 reply is parsed; any other status takes the last branch.
            ArrayList<Song> songs = SongListStore.parseNeteasePlaylist((String) msg.obj);
            if (songs == null) {
                dialog.showFailure();
                callback.onError();
                // arg1 is always 200 on this branch, so the toast always ends in ":200".
                Toast.makeText(activity, "解析播放列表失败:" + msg.arg1, Toast.LENGTH_SHORT).show();
                return;
            }
            // Replaces the whole content of the list; the list's count is updated only when a list
            // of this name is known.
            SongListStore.saveSongs(name, songs);
            dialog.showSuccess();
            Toast.makeText(activity, "已加载" + songs.size() + "首歌曲", Toast.LENGTH_SHORT).show();
            // The callback runs last, after the dialog and the toast show success.
            callback.onLoaded();
        } else {
            dialog.showFailure();
            callback.onError();
            Toast.makeText(activity, "获取播放列表失败:" + msg.arg1, Toast.LENGTH_SHORT).show();
        }
    }
}
