package com.valrerel.musicplayer.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;

import app.core.ErrorMsgHolder;
import app.listeners.DialogActionListener;

/**
 * The dialog of the last error: its brief text, a button that opens the log file and one that closes.
 */
public final class ErrorDialogUtils {

    public static void showError(Activity activity, boolean cancelable, ErrorMsgHolder holder) {
        // Both texts come from preferences; when none was saved, the literal "null" is shown in
        // the dialog.
        String fileName = AppPreferences.prefs.getString("lastErrorLog", "null");
        new AlertDialog.Builder(activity)
                .setTitle("程序出错了")
                .setIcon(R.drawable.round_error_outline_24)
                .setMessage(AppPreferences.prefs.getString("lastErrorBrief", "null") + "\n\n" + fileName)
                .setCancelable(cancelable)
                .setPositiveButton("查看日志", new ErrorLogOrPasswordClick(fileName, activity, holder))
                .setNegativeButton("关闭", new DialogActionListener(4, holder))
                .show();
    }
}
