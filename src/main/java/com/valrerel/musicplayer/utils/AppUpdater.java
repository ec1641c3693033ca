/*
 * Shows a progress dialog that cannot be cancelled by back or outside taps while an app update
 * downloads on a background thread. The constructor fixes the download target, a static apkFile
 * named update.apk in the external app cache apk folder, so an instance must be built before
 * apkFile is read. The main-looper handler and downloadTask are both given this instance. Because
 * showUpdateDialog starts the worker thread last, progressBar, statusText and dialog are already
 * assigned when the task begins.
 */
package com.valrerel.musicplayer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.valrerel.musicplayer.fragment.PostedTask;
import com.blankj.utilcode.util.PathUtils;
import com.valrerel.brownmusic.mpvl.R;

import app.listeners.DialogActionListener;

import java.io.File;

public final class AppUpdater {
    /**
     * Static, so every new AppUpdater resets the same reference to update.apk, and later instances
     * share one target file.
     */
    public static File apkFile;
    public final OwnerHandler handler = new OwnerHandler(this, Looper.getMainLooper(), 7);
    public final PostedTask downloadTask = new PostedTask(14, this);
    public final Context context;
    public String url = "";
    public int progressStatus;
    public int totalFileSize;
    public int downloadedSize;
    public TextView statusText;
    public AlertDialog dialog;
    public ProgressBar progressBar;
    public boolean cancelled = false;
    public final int versionCode;

    public AppUpdater(Context context, String url, int versionCode) {
        this.context = context;
        this.url = url;
        this.versionCode = versionCode;
        // The folder is created, or kept if it already exists, before the File object points into
        // it.
        FileUtils.createOrExistsDir(PathUtils.getExternalAppCachePath() + "/apk");
        apkFile = new File(PathUtils.getExternalAppCachePath() + "/apk", "update.apk");
    }

    public final void showUpdateDialog() {
        // setup alert builder and layout for custom alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        // Back presses and outside taps do not close the dialog, so the negative button is the
        // only way out.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("软件版本更新");
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.auto_updater, null);
        // set the custom dialog components - progress bar and status text
        progressBar = dialogView.findViewById(R.id.progress);
        statusText = dialogView.findViewById(R.id.txtStatus);

        // add the custom layout
        alertDialogBuilder.setView(dialogView)
                .setIcon(R.drawable.round_arrow_circle_down_24);
        // handle the cancellation for the downloader
        alertDialogBuilder.setNegativeButton("取消",
                new DialogActionListener(3, this));
        // show() both builds and displays the dialog, and the returned instance is kept so later
        // code can dismiss it.
        dialog = alertDialogBuilder.show();
        // Start fileDownload in background
        Thread backgrounddownloadThread = new Thread(downloadTask);
        // The thread starts only after every dialog field above is set, so the task never sees
        // them null.
        backgrounddownloadThread.start();
    }
}
