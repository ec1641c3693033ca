package playback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valrerel.musicplayer.models.Song;

import java.util.Collections;

import app.playback.LoadCallback;
import app.playback.SongListStore;
import loading.LoadingDialog;

/**
 * The reply to the detail request of a BV id entered as a song (bApiDetail): arg1 is -1 when the
 * server was not reached, else the HTTP status with the body in obj. The video is added to the list
 * as a song; the dialog and the callback hear how it ended.
 */
public final class BiliDetailHandler extends Handler {
    public final LoadingDialog dialog;
    public final LoadCallback callback;
    public final Activity activity;
    public final String listName;

    public BiliDetailHandler(Looper looper, LoadingDialog dialog, LoadCallback callback, Activity activity, String listName) {
        // Messages run on this looper; the dialog and Toast calls need it to be the UI thread.
        super(looper);
        this.dialog = dialog;
        this.callback = callback;
        this.activity = activity;
        this.listName = listName;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only 200 counts as success; other 2xx statuses fail too, and -1 means the server was not
        // reached.
        if (msg.arg1 != 200) {
            dialog.showFailure();
            callback.onError();
            Toast.makeText(activity, msg.arg1 == -1 ? "连接服务器失败" : "获取视频信息失败:" + msg.arg1, Toast.LENGTH_SHORT).show();
            return;
        }
        // A body that does not parse gives null.
        Song song = SongListStore.parseSong((String) msg.obj, false);
        if (song == null) {
            dialog.showFailure();
            callback.onError();
            Toast.makeText(activity, "解析视频信息失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The song is in the list before onLoaded, so the callback sees it. Each branch tells both
        // the dialog and the callback.
        SongListStore.addSongsToList(listName, Collections.singletonList(song));
        dialog.showSuccess();
        callback.onLoaded();
    }
}
