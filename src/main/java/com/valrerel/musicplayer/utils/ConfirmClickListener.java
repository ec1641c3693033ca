/*
 * Signs the member in on the configured server when the dialog's confirm button is clicked, and
 * turns on server use once the server accepts. onClick locks the dialog, shows the progress row
 * and sends the login request; handleMessage runs on the main thread with the reply, unlocks the
 * dialog and either stores the account in the settings and closes the dialog, or shows why signing
 * in failed. The two methods always run in that order, one reply for each click.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerel.musicplayer.fragment.SettingsFragment;
import com.valrerel.musicplayer.fragment.SettingsFragmentRef;
import com.valrerel.musicplayer.models.Data;

import java.net.URLEncoder;

/**
 * The confirm button of the server dialog, enabled once the server knows the member's user name:
 * signs in there (api/login), which gives the token, the level and the web password. They are
 * saved with the server's info in the ServerSettings, the settings page shows the account, and the
 * server is switched on. A refusal is shown in the info text; connecting again enables the button
 * again.
 */
public final class ConfirmClickListener implements View.OnClickListener, Handler.Callback {
    public final View connectButton;
    public final View urlField;
    public final TextView loadingText;
    public final View progressView;
    public final View resultView;
    public final Data.ServerSettings settings;
    public final Context context;
    public final SettingsFragmentRef fragmentRef;
    public final TextView infoText;
    public final View registerButton;
    public final View inviteCode;

    public ConfirmClickListener(View connectButton, View urlField, TextView loadingText, View progressView, View resultView,
                                Data.ServerSettings settings, Context context, SettingsFragmentRef fragmentRef,
                                TextView infoText, View registerButton, View inviteCode) {
        this.connectButton = connectButton;
        this.urlField = urlField;
        this.loadingText = loadingText;
        this.progressView = progressView;
        this.resultView = resultView;
        this.settings = settings;
        this.context = context;
        this.fragmentRef = fragmentRef;
        this.infoText = infoText;
        this.registerButton = registerButton;
        this.inviteCode = inviteCode;
    }

    @Override
    public void onClick(View view) {
        // The clicked button stays off after the reply; only connectButton and urlField are turned
        // back on.
        view.setEnabled(false);
        connectButton.setEnabled(false);
        urlField.setEnabled(false);
        loadingText.setText("正在登录…");
        resultView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        String url = settings.url;
        NetworkUtils.getAsync(url + (url.endsWith("/") ? "" : "/") + "api/login?user=" + URLEncoder.encode(UserSession.userData.userName),
                null, new Handler(Looper.getMainLooper(), this));
    }

    @Override
    public boolean handleMessage(Message message) {
        // These run for every reply, success or not, so the dialog is never left locked.
        connectButton.setEnabled(true);
        urlField.setEnabled(true);
        progressView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        // arg1 carries the HTTP status; any other status puts the error text from obj straight
        // into infoText.
        if (message.arg1 == 200) {
            JsonObject result = JsonParser.parseString((String) message.obj).getAsJsonObject();
            // The body has its own code: HTTP 200 with a different code counts as a refusal and
            // shows the server's msg.
            if (result.get("code").getAsInt() == 200) {
                JsonObject data = result.get("data").getAsJsonObject();
                settings.token = data.get("token").getAsString();
                settings.level = data.get("level").getAsInt();
                settings.wpw = data.get("wpw").getAsString();
                // Stored before the UI changes, so the account is kept even if the settings page
                // is gone.
                AppPreferences.saveServerSettings(settings);
                SettingsFragment fragment = fragmentRef.fragment;
                // The token shows only its first 8 characters and everything from index 24; a
                // 32-character token shows 8 and the last 8 around 16 stars.
                fragment.webServerUrlPreference.setSummary(settings.url + "\nwebpwd:" + settings.wpw + "\ntoken:" + settings.token.substring(0, 8) + "****************" + settings.token.substring(24));
                // The admin mode entry is shown only for level 0.
                fragment.serverAdminModePreference.setVisible(settings.level == 0);
                DialogUtils.dialog.dismiss();
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                // The change listener is called first so it reacts as to a switch by the user,
                // then the switch is set to match.
                fragment.useServerPreference.callChangeListener(Boolean.TRUE);
                fragment.useServerPreference.setChecked(true);
                return true;
            }
            infoText.setText("登录失败（" + result.get("msg").getAsString() + "）");
        } else {
            infoText.setText((String) message.obj);
        }
        return true;
    }
}
