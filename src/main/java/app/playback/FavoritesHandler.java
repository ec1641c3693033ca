/*
 * Main-thread handler for the first step of loading favorite folders. arg1 carries the outcome: -1
 * means the connection failed, 200 means success with the body as a String in obj, and any other
 * value is shown as a failure code. On success the body is parsed through SongListStore. If at
 * least one list comes back, onLoaded fires and a second request is started for the user's
 * favorites URL, whose reply goes to PlaylistLoadHandler. Every failure path calls onError and
 * shows a toast.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import callbacks.ResultCallback;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class FavoritesHandler extends Handler {
    public final String mediaId;
    /**
     * Receives onLoaded and onError. The constructor's ResultCallback is stored here under this
     * type.
     */
    public final LoadCallback callback;
    public final Context context;

    public FavoritesHandler(Looper looper, ResultCallback resultCallback, FragmentActivity activity, String mediaId) {
        super(looper);
        this.mediaId = mediaId;
        this.callback = resultCallback;
        this.context = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if(message.arg1 == -1) {
            callback.onError();
            Toast.makeText(context, "连接服务器失败",Toast.LENGTH_SHORT).show();
        }else if(message.arg1 == 200) {
            // On 200 the obj field holds the raw response text.
            String re = (String) message.obj;

            ArrayList<Data.SongList> list = SongListStore.parseFavoriteLists(re, mediaId, true);

            // An empty parse result counts as a failure even though the request itself succeeded.
            if(list.size()==0){
                callback.onError();
                Toast.makeText(context, "解析播放列表失败:"+message.arg1, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "已加载"+list.size()+"个收藏夹", Toast.LENGTH_SHORT).show();
                callback.onLoaded();
                // The configured template's ${mid} placeholder becomes the media id; for example,
                // a template ending in /${mid}/list with id 42 gives /42/list.
                String url = AppPreferences.getServerConfig().bApiFavcolt.replace("${mid}", mediaId);
                // onLoaded has already fired by this point, so an invalid URL only cancels the
                // follow-up request.
                if(!com.blankj.utilcode.util.RegexUtils.isURL(url)){
                    Toast.makeText(context, "请先设置正确的URL", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The follow-up reply is handled on the main looper with the same callback and
                // media id.
                PlaylistLoadHandler handler = new PlaylistLoadHandler(Looper.getMainLooper(), callback, context, mediaId);
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Cookie", AppPreferences.getBiliCookie());
                header.put("User-Agent", SongListStore.BROWSER_AGENT);
                // The new call replaces whatever was held in the shared static
                // SongListStore.currentCall.
                SongListStore.currentCall = NetworkUtils.getAsync(url, header, handler);
            }
        }else{
            callback.onError();
            Toast.makeText(context, "获取播放列表失败:"+message.arg1, Toast.LENGTH_SHORT).show();
        }
    }
}
