package app.playback;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.NetworkUtils;

import loading.LoadingDialog;

/**
 * Looks up a name of a Bilibili channel list off the main thread (the lookups wait for the reply):
 * step 0 the series name (a collection names itself in its pages, so it gets null), step 1 the
 * uploader's name. The name goes to the handler as obj; a failed lookup ends the load on the main
 * thread (dialog and callback).
 */
public final class ChannelFetchTask implements Runnable {
    public final String url;
    public final Handler handler;
    public final LoadingDialog dialog;
    public final LoadCallback callback;
    public final int step;

    public ChannelFetchTask(String url, Handler handler, LoadingDialog dialog, LoadCallback callback, int step) {
        this.url = url;
        this.handler = handler;
        this.dialog = dialog;
        this.callback = callback;
        this.step = step;
    }

    @Override
    public final void run() {
        // Step 0 reads the "sid" query parameter, step 1 the first path segment.
        Uri uri = Uri.parse(url);
        try {
            String name;
            if (step == 0) {
                // Only a URL matching the server's season pattern has a sid to look up; any other
                // URL sends null.
                name = url.matches(AppPreferences.getServerConfig().bApiSeasonRegex)
                        ? NetworkUtils.fetchBiliSeriesName(Long.parseLong(uri.getQueryParameter("sid"))) : null;
            } else {
                // A missing segment or a segment that is not a number throws, and that ends as a
                // failure below.
                name = NetworkUtils.fetchBiliUpName(Long.parseLong(uri.getPathSegments().get(0)));
            }
            // Sent even when the name is null, so the load still goes on.
            handler.sendMessage(handler.obtainMessage(0, name));
        } catch (RuntimeException e) {
            // Dialog, callback and Toast go to the main thread, because this runs off it.
            new Handler(Looper.getMainLooper()).post(() -> {
                dialog.showFailure();
                callback.onError();
                Toast.makeText(dialog.getContext(), "获取频道信息失败", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
