/*
 * Main-thread handler for a fetched news item. On HTTP 200 it parses msg.obj into
 * UpdateChecker.news and shows a non-cancelable notice whose buttons depend on the news fun code.
 * A forced call always shows the notice and drives UpdateChecker.newsDialog to success or failure.
 * An unforced call shows the notice only when the id is newer than lastNewsId and stays silent on
 * failure. Every 200 reply stamps lastNewsUpdate.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

import java.net.HttpURLConnection;

public final class NewsHandler extends Handler {

    public final Context context;
    /**
     * When true, the id check is bypassed and both the progress dialog and the error toast are
     * used.
     */
    public final boolean force;

    public NewsHandler(@NonNull Looper looper, Context context, boolean force) {
        super(looper);
        this.context = context;
        this.force = force;
    }

    @Override
    public final void handleMessage(@NonNull Message msg) { // 处理消息
        super.handleMessage(msg);
        Context context = this.context;
        boolean force = this.force;
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String newsStr = String.valueOf(msg.obj);
            UpdateChecker.news = new Gson().fromJson(newsStr, Data.News.class);
            // lastNewsId defaults to -1, so any id of 0 or more shows on first run. With 7 stored,
            // id 8 shows and id 7 is skipped. This handler only reads that key.
            if (force || UpdateChecker.news.id > AppPreferences.prefs.getInt("lastNewsId", -1)) {
                if (force) {
                    UpdateChecker.newsDialog.showSuccess();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.newsBoard);
                builder.setMessage(UpdateChecker.news.ct);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                // Fun 1 and 101 give one positive bn button, 102 and 103 a neutral bn button plus
                // a readed button, 2 a check-update button, and 3 a copy button plus readed. Any
                // other value gives only a readed button.
                if (UpdateChecker.news.fun == 1) {
                    builder.setPositiveButton(UpdateChecker.news.bn, new NewsLinkClickListener(context));
                } else if (UpdateChecker.news.fun == 101) {
                    builder.setPositiveButton(UpdateChecker.news.bn, new NewsLinkInAppClickListener(context));
                } else if (UpdateChecker.news.fun == 102) {
                    builder.setNeutralButton(UpdateChecker.news.bn, new NewsLinkClickListener(context));
                    builder.setNegativeButton(R.string.readed, new RefreshIdListener());
                } else if (UpdateChecker.news.fun == 103) {
                    builder.setNeutralButton(UpdateChecker.news.bn, new NewsNoticeClickListener(context));
                    builder.setNegativeButton(R.string.readed, new DismissOnClick());
                } else if (UpdateChecker.news.fun == 2) {  // 检查更新
                    builder.setPositiveButton(R.string.title_checkUpdate, new NewsUpdateClickListener(context));
                } else if (UpdateChecker.news.fun == 3) {
                    builder.setPositiveButton(R.string.copy, new ConfirmActionClickListener(context));
                    builder.setNegativeButton(R.string.readed, new ConfirmIdClickListener());
                } else {
                    builder.setPositiveButton(R.string.readed, new CancelIdClickListener());
                }
                builder.create();
                builder.show();
                // The raw JSON is stored only when the notice was actually shown.
                AppPreferences.prefsEditor.putString("lastnews", newsStr).apply();
            }
            // The timestamp is written after every 200 reply, whether or not a notice appeared.
            AppPreferences.prefsEditor.putLong("lastNewsUpdate", System.currentTimeMillis()).apply();
        } else if (force) {
            // String.valueOf accepts whatever msg.obj holds, such as a text error message.
            Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            UpdateChecker.newsDialog.showFailure();
        }
    }
}
