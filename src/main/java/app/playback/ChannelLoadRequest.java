package app.playback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import loading.LoadingDialog;

/**
 * The pages of a new Bilibili list (a channel series or collection, or a favourite folder): each
 * reply is one page of SongListStore.resolveApiUrl; the next page is asked for until the last one,
 * then the songs become the whole list. titles holds {uploader, series name} when the channel
 * lookup found them (null otherwise); finished[0] is set once the load has ended, and later replies
 * are ignored.
 */
public final class ChannelLoadRequest extends Handler {
    public final LoadingDialog dialog;
    public final LoadCallback callback;
    public final Activity activity;
    public final String url;
    public final String name;
    public final String[] titles;
    public final boolean[] finished;
    public final ArrayList<Song> songs = new ArrayList<>();
    public int page = 1;

    public ChannelLoadRequest(Looper looper, LoadingDialog dialog, LoadCallback callback, Activity activity, String url, String name, String[] titles, boolean[] finished) {
        super(looper);
        this.dialog = dialog;
        this.callback = callback;
        this.activity = activity;
        this.url = url;
        this.name = name;
        this.titles = titles;
        this.finished = finished;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The array is shared with whoever created this request, so once the load has ended every
        // later reply is dropped.
        if (finished[0]) {
            return;
        }
        // arg1 is the HTTP status, or -1 when no connection was made; anything but 200 ends the
        // load.
        if (msg.arg1 != 200) {
            fail(msg.arg1 == -1 ? "连接服务器失败" : "获取播放列表失败:" + msg.arg1);
            return;
        }
        boolean more;
        try {
            // Appends this page to songs and returns whether more pages follow; either title may
            // be null.
            more = SongListStore.parseBiliPage(url, (String) msg.obj, titles[0], titles[1], songs);
        } catch (RuntimeException e) {
            fail("解析播放列表失败:" + msg.arg1);
            return;
        }
        if (more) {
            // The next page goes with the cookies of the list, which the editor stored.
            HashMap<String, String> headers = new HashMap<>();
            // The list must already be in songListMap under name, with its cookies stored.
            headers.put("Cookie", SongListStore.songListMap.get(name).getCookies());
            headers.put("User-Agent", SongListStore.BROWSER_AGENT);
            // Raised before the request, so after page 1 the next request asks for page 2.
            page++;
            SongListStore.currentCall = NetworkUtils.getAsync(SongListStore.resolveApiUrl(page, url), headers, this);
            return;
        }
        // Set before saving, so replies that still arrive are ignored.
        finished[0] = true;
        // The songs become the whole list only after the last page.
        SongListStore.saveSongs(name, songs);
        dialog.showSuccess();
        Toast.makeText(activity, "已加载" + songs.size() + "首歌曲", Toast.LENGTH_SHORT).show();
        callback.onLoaded();
    }

    private void fail(String text) {
        // Marked first, so any later reply is dropped.
        finished[0] = true;
        dialog.showFailure();
        callback.onError();
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
