package app.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrerel.musicplayer.utils.NetworkUtils;

import java.util.HashMap;

/**
 * Gets the name that a ChannelFetchTask looked up (obj), keeps it in titles[slot], and asks for the
 * first page of the channel list, whose reply goes to the ChannelLoadRequest.
 */
public final class ChannelPageRequest extends Handler {
    public final String[] titles;
    public final String cookies;
    public final String url;
    public final ChannelLoadRequest loadRequest;
    public final int slot;

    public ChannelPageRequest(Looper looper, String[] titles, String cookies, String url, ChannelLoadRequest loadRequest, int slot) {
        super(looper);
        this.titles = titles;
        this.cookies = cookies;
        this.url = url;
        this.loadRequest = loadRequest;
        this.slot = slot;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // May be null, as for a collection; it is kept as it is.
        titles[slot] = (String) msg.obj;
        HashMap<String, String> headers = new HashMap<>();
        // The first page uses the cookies passed in; later pages read them from the stored list.
        headers.put("Cookie", cookies);
        headers.put("User-Agent", SongListStore.BROWSER_AGENT);
        // Reads the load's page counter, which starts at 1. The reply goes to loadRequest, which
        // asks for the rest.
        SongListStore.currentCall = NetworkUtils.getAsync(SongListStore.resolveApiUrl(loadRequest.page, url), headers, loadRequest);
    }
}
