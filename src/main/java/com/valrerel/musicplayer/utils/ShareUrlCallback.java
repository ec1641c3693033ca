/*
 * Receives the value returned by the script that ShareWebPageClient runs and shows it in the
 * status text. When a callback is set, it passes on the quoted value and closes the web view and
 * dialog.
 */
package com.valrerel.musicplayer.utils;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class ShareUrlCallback implements ValueCallback {
    public final TextView statusText;
    public final ResultCallback callback;
    public final WebView webView;
    public final AlertDialog dialog;

    public ShareUrlCallback(WebView webView, TextView statusText, AlertDialog dialog, ResultCallback callback) {
        this.statusText = statusText;
        this.callback = callback;
        this.webView = webView;
        this.dialog = dialog;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // evaluateJavascript returns a JSON value, so a string arrives wrapped in quotes and a
        // missing one as the text null. For example, splitting "\"x\"" on quotes gives ["", "x"],
        // and index 1 is x.
        String jsonStr = (String) obj;
        statusText.setText(jsonStr);
        if (callback != null) {
            if (jsonStr != null && !jsonStr.equals("null")) {
                callback.onResult(jsonStr.split("\"")[1]);
            }
            // Cleanup runs whenever a callback exists, even when no value was found. Without a
            // callback the view and dialog stay open.
            this.webView.destroy();
            this.dialog.dismiss();
        }
    }
}
