/*
 * Runs on the given looper and reads the update-check reply, where arg1 is the HTTP code and obj
 * the body. A non-200 reply only reports failure. A 200 reply is parsed, published as
 * UpdateChecker.updateInfo and stored in preferences, and may then raise the update dialog.
 * loading marks a check shown with the loading dialog: only then does that dialog change and the
 * up-to-date toast appear. The callback gets false on failure and true after any parsed reply.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

import java.net.HttpURLConnection;

/**
 * Reply of the update check: keeps the newest version and offers it when it is newer than this one
 * and not ignored (an ignored version is not called "up to date" either).
 */
public final class UpdateInfoHandler extends Handler {
    public final Context context;
    public final boolean loading;
    public final ConfigCallback callback;

    public UpdateInfoHandler(Looper looper, Context context, boolean loading, ConfigCallback callback) {
        super(looper);
        this.context = context;
        this.loading = loading;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 != HttpURLConnection.HTTP_OK) {
            if (loading) {
                UpdateChecker.updateDialog.showFailure();
            }
            callback.onResult(false);
            return;
        }
        Data.UpdateInfo info = new Gson().fromJson(String.valueOf(msg.obj), Data.UpdateInfo.class);
        UpdateChecker.updateInfo = info;
        // Saved on every 200 reply, whether or not the version is then offered.
        AppPreferences.prefsEditor.putString("lastVersionName", info.lastVersionName)
                .putInt("lastVersionCode", info.lastVersionCode).apply();
        if (loading) {
            UpdateChecker.updateDialog.showSuccess();
        }
        if (info.lastVersionCode > 275 && AppPreferences.prefs.getInt("ignoreVersion", 0) != info.lastVersionCode) {
            // The positive button's listener depends on info.direct2: UpdateClickListener when
            // true, otherwise LanzouClickListener bound to this handler.
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.findNewVersion) + info.lastVersionName)
                    .setMessage(info.changLog)
                    .setIcon(R.drawable.round_arrow_circle_down_24)
                    .setPositiveButton(R.string.title_checkUpdate, info.direct2 ? new UpdateClickListener(context) : new LanzouClickListener(this))
                    .setNegativeButton("忽略此版本", new IgnoreVersionListener())
                    .setNeutralButton(R.string.cancel, null)
                    .show();
        } else if (loading && info.lastVersionCode <= 275) {
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
        callback.onResult(true);
    }
}
