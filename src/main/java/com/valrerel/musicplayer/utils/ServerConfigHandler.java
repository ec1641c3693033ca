/*
 * Main-thread handler for a server config fetch. On HTTP 200 it parses msg.obj into
 * UpdateChecker.serverConfig, caches the greyDate list and the config JSON in preferences, stamps
 * the update time and reports true to the callback. Otherwise it reports false. force also drives
 * UpdateChecker.serverConfigDialog to success or failure.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.valrerel.musicplayer.models.Data;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ServerConfigHandler extends Handler {
    public final boolean force;
    public final ConfigCallback callback;

    public ServerConfigHandler(@NonNull Looper looper, Context context, boolean force, ConfigCallback callback) {
        super(looper);
        this.force = force;
        this.callback = callback;
    }

    @Override
    public final void handleMessage(@NonNull Message msg) { // 处理消息
        super.handleMessage(msg);
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String configStr = String.valueOf(msg.obj);
            UpdateChecker.serverConfig = new Gson().fromJson(configStr, Data.ServerConfig.class);
            // A set drops duplicates, so greyDate ["d1","d1","d2"] is stored as two entries.
            Set<String> dates = new HashSet<>(Arrays.asList(UpdateChecker.serverConfig.greyDate));
            AppPreferences.prefsEditor.putStringSet("greyDate", dates).apply();
            // The stored JSON is re-serialized from the parsed object, so fields that
            // Data.ServerConfig does not declare are not kept.
            AppPreferences.prefsEditor.putString("ServerConfig", new Gson().toJson(UpdateChecker.serverConfig)).apply();
            if (force) {
                UpdateChecker.serverConfigDialog.showSuccess();
            }
            AppPreferences.prefsEditor.putLong("lastServerConfigUpdate", System.currentTimeMillis()).apply();
            // callback must be non-null, and it is called exactly once per message.
            callback.onResult(true);
        } else {
            if (force) {
                UpdateChecker.serverConfigDialog.showFailure();
            }
            callback.onResult(false);
        }
    }
}
