/*
 * WebView client that, after each page load, reads the first DASH audio baseUrl from the page's
 * window.__playinfo__ object. It hands the result to a ShareUrlCallback that carries the same
 * view, status text, dialog and callback. Every navigation is kept inside the web view.
 */
package com.valrerel.musicplayer.utils;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class ShareWebPageClient extends WebViewClient {
    public final WebView webView;
    public final TextView statusText;
    public final ResultCallback callback;
    public final AlertDialog dialog;

    public ShareWebPageClient(WebView webView, TextView statusText, AlertDialog dialog, ResultCallback callback) {
        this.webView = webView;
        this.statusText = statusText;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        // 通过js代码读取音频地址
        this.webView.evaluateJavascript("window.__playinfo__.data.dash.audio[0].baseUrl;", new ShareUrlCallback(this.webView, this.statusText, this.dialog, this.callback));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning false lets the WebView load each requested URL itself instead of passing it to
        // another app.
        return false;
    }
}
