/*
 * Serves as both the click listener and the callback for the reply, through a main-looper Handler
 * built on each click. The views it disables before the request are therefore re-enabled in
 * handleMessage on the UI thread. A success leaves the progress view shown and the register button
 * disabled, and calls performClick on connectButton, which hands the dialog to that button's
 * listener. Any failure brings the result view back with the reason in infoText.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerel.musicplayer.models.Data;

import java.net.URLEncoder;

/**
 * The register button of the server dialog, shown when the server does not know the member's user
 * name: registers the name there with the invite code (api/register), then connects again so the
 * dialog shows the new level. A refusal is shown in the info text.
 */
public final class RegisterClickListener implements View.OnClickListener, Handler.Callback {
    public final TextView loadingText;
    public final View registerButton;
    public final View inviteCode;
    public final View urlField;
    public final View progressView;
    public final View resultView;
    public final View connectButton;
    public final TextView infoText;
    /**
     * Read at click time for the server url and the invite code.
     */
    public final Data.ServerSettings settings;

    public RegisterClickListener(TextView loadingText, View registerButton, View inviteCode, View urlField, View progressView,
                                 View resultView, View connectButton, TextView infoText, Data.ServerSettings settings) {
        this.loadingText = loadingText;
        this.registerButton = registerButton;
        this.inviteCode = inviteCode;
        this.urlField = urlField;
        this.progressView = progressView;
        this.resultView = resultView;
        this.connectButton = connectButton;
        this.infoText = infoText;
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        registerButton.setEnabled(false);
        inviteCode.setEnabled(false);
        urlField.setEnabled(false);
        connectButton.setEnabled(false);
        loadingText.setText("正在注册…");
        resultView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        String url = settings.url;
        // A slash is added only when url lacks a trailing one, so exactly one slash comes before
        // api/register either way. The name and invite are passed through URLEncoder's
        // single-argument form.
        NetworkUtils.getAsync(url + (url.endsWith("/") ? "" : "/") + "api/register?user=" + URLEncoder.encode(UserSession.userData.userName)
                + "&invite=" + URLEncoder.encode(settings.invite), null, new Handler(Looper.getMainLooper(), this));
    }

    @Override
    public boolean handleMessage(Message message) {
        // registerButton is left out here and is re-enabled further down, only on a failure.
        inviteCode.setEnabled(true);
        urlField.setEnabled(true);
        connectButton.setEnabled(true);
        // arg1 is the HTTP status, and a 200 can still carry a refusal in the JSON code field.
        if (message.arg1 == 200) {
            JsonObject result = JsonParser.parseString((String) message.obj).getAsJsonObject();
            if (result.get("code").getAsInt() == 200) {
                connectButton.performClick();
                return true;
            }
            infoText.setText("注册失败（" + result.get("msg").getAsString() + "）");
        } else {
            // On a non-200 reply, obj is shown unchanged as the reason.
            infoText.setText((String) message.obj);
        }
        registerButton.setEnabled(true);
        progressView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        return true;
    }
}
