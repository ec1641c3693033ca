/*
 * Handles a playlist fetch result on the given Looper's thread, with msg.arg1 carrying the status
 * and msg.obj the response body. A status of -1 means the connection failed. A status of 200 means
 * the body is parsed into favorite song lists through SongListStore. Any other status is a fetch
 * failure. Every branch shows a toast, and only a successful parse with at least one list calls
 * onLoaded.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valrerel.musicplayer.models.Data;

import java.util.ArrayList;

public final class PlaylistLoadHandler extends Handler {
    public final Context context;
    public final LoadCallback callback;
    public final String url;

    public PlaylistLoadHandler(Looper looper, LoadCallback callback, Context context, String url) {
        super(looper);
        this.callback = callback;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only -1 and 200 are handled specially; every other value falls to the last branch.
        final int statusCode = msg.arg1;
        final Context context = this.context;
        final LoadCallback callback = this.callback;
        // On -1, onError is called before the toast is shown.
        if(statusCode == -1) {
            callback.onError();
            Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
        }
        else if(statusCode == 200) {
            // msg.obj is cast to String, so a 200 message must carry the body as a String.
            ArrayList<Data.SongList> playlist = SongListStore.parseFavoriteLists((String) msg.obj, url, false);
            // An empty result counts as a parse failure; StringBuilders.loadFailure tells the caller (onError).
            if(playlist.size() == 0) {
                Toast.makeText(context, app.util.StringBuilders.loadFailure(msg.arg1, callback, "解析播放列表失败:").append(msg.arg1).toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The toast shows the list count, so three parsed lists give a count of 3.
            Toast.makeText(context, "已加载" + playlist.size() + "个订阅合集", Toast.LENGTH_SHORT).show();
            callback.onLoaded();
        }
        else {
            // Non-200 statuses: StringBuilders.loadFailure calls onError before the toast.
            Toast.makeText(context, app.util.StringBuilders.loadFailure(statusCode, callback, "获取播放列表失败:").append(msg.arg1).toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
