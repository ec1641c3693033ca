package listeners;

import android.webkit.DownloadListener;

import com.valrerel.musicplayer.activities.WebviewActivity;
import com.valrerel.musicplayer.utils.DialogUtils;

/**
 * A download started by the page is handed to the browser, which downloads it.
 */
public final class WebviewDownloadListener implements DownloadListener {
    public final WebviewActivity activity;

    public WebviewDownloadListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL goes on; the user agent, Content-Disposition, MIME type and length given by
        // the page are dropped.
        DialogUtils.openUrl(activity, url, false);
    }
}
