package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.RegexUtils;
import com.valrerel.musicplayer.models.Data;

import java.net.URLEncoder;

/**
 * The connect button of the server dialog: asks the server at the entered URL for its info and
 * for the level of the member's user name there (api/info); ServerInfoHandler shows the reply.
 * While the request runs, the URL field and the buttons are off and the progress row is shown.
 */
public final class ConnectServerClickListener implements View.OnClickListener {
    public final Data.ServerSettings settings;
    public final View connectButton;
    public final View cancelButton;
    public final View progressView;
    public final View resultView;
    public final TextView infoText;
    public final Context context;
    public final View registerView;
    public final View registerButton;
    public final View confirmButton;

    public ConnectServerClickListener(Data.ServerSettings settings, View connectButton, View cancelButton, View progressView,
                                      View resultView, TextView infoText, Context context, View registerView,
                                      View registerButton, View confirmButton) {
        this.settings = settings;
        this.connectButton = connectButton;
        this.cancelButton = cancelButton;
        this.progressView = progressView;
        this.resultView = resultView;
        this.infoText = infoText;
        this.context = context;
        this.registerView = registerView;
        this.registerButton = registerButton;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(View view) {
        String url = settings.url;
        // The URL is checked before any view changes, so a bad URL only shows a toast and leaves
        // the dialog as it is.
        if (!RegexUtils.isURL(url)) {
            Toast.makeText(context, "请先设置正确的URL", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cancel and confirm go off too, so the dialog can be neither left nor confirmed while the
        // request runs. ServerInfoHandler turns them back on.
        connectButton.setEnabled(false);
        cancelButton.setEnabled(false);
        confirmButton.setEnabled(false);
        resultView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // Same slash rule as login: exactly one "/" comes before "api/info". The handler is bound
        // to the main looper because it updates the views.
        NetworkUtils.getAsync(url + (url.endsWith("/") ? "" : "/") + "api/info?user=" + URLEncoder.encode(UserSession.userData.userName),
                null, new ServerInfoHandler(this, Looper.getMainLooper()));
    }
}
