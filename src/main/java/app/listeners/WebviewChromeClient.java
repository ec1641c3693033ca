/*
 * Serves two kinds of WebView hosts. With kind 0 the callback is a WebviewActivity: the client
 * asks before granting geolocation, drives the activity's progress bar, shows page titles in its
 * tab title, and hands file choosing to its launcher. With any other kind the callback is a bare
 * ProgressBar that only receives progress, and every other event goes to the WebChromeClient
 * defaults.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.WebviewActivity;

public final class WebviewChromeClient extends WebChromeClient {
    public final int kind;
    /**
     * Its real type depends on kind and is cast in each branch, so a mismatched pair fails with a
     * ClassCastException.
     */
    public final KeyEvent.Callback callback;

    public WebviewChromeClient(KeyEvent.Callback listener, int kind) {
        this.kind = kind;
        this.callback = listener;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback callback) {
        switch (kind) {
            case 0:
                super.onGeolocationPermissionsShowPrompt(str, callback);
                // OK grants access for the requesting origin, while Cancel or dismissing the
                // dialog denies it. The false retain flag means the answer is not remembered.
                new AlertDialog.Builder((WebviewActivity) this.callback)
                        .setTitle(R.string.app_name)
                        .setMessage(str)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(str, true, false))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(str, false, false))
                        .setOnCancelListener(dialog -> callback.invoke(str, false, false))
                        .show();
                break;
            default:
                super.onGeolocationPermissionsShowPrompt(str, callback);
                break;
        }
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        switch (kind) {
            case 0: {
                ProgressBar progressBar = (ProgressBar) ((WebviewActivity) callback).findViewById(R.id.progressBar);
                progressBar.setProgress(newProgress, true);
                // The bar is visible only between 1 and 99 percent, so it hides both before
                // loading starts and at 100.
                progressBar.setVisibility((newProgress > 0 && newProgress < 100) ? View.VISIBLE : View.GONE);
                break;
            }
            default:
                ((ProgressBar) callback).setProgress(newProgress);
                break;
        }
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        switch (kind) {
            case 0: {
                if (title.startsWith("http://") || title.startsWith("https://")) {
                    ((WebviewActivity) callback).tabTitle.setText(R.string.app_name);
                } else {
                    ((WebviewActivity) callback).tabTitle.setText(title);
                }
                break;
            }
            default:
                super.onReceivedTitle(webView, title);
                break;
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        switch (kind) {
            case 0: {
                WebviewActivity activity = (WebviewActivity) callback;
                // Storing the callback lets the activity deliver the chosen files when the
                // launcher returns. Returning true tells WebView the request is pending, so that
                // callback must be invoked exactly once, with null if the user cancels.
                activity.filePathCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.fileChooserLauncher.launch(intent);
                return true;
            }
            default: {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        }
    }
}
