package listeners;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrerel.musicplayer.activities.WebviewActivity;

/**
 * Keeps http(s) pages inside the web view and hands any other scheme (app links, mail, ...) to
 * the app that handles it.
 */
public final class WebviewClient extends WebViewClient {
    public final WebviewActivity activity;

    public WebviewClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // false lets the web view load the page itself.
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // true even on failure, so the web view never tries to load a non-web scheme.
        return true;
    }
}
