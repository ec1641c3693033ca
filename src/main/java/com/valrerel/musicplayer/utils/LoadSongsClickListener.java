/*
 * On a dialog click, shows a loading dialog and starts a background thread that runs a
 * TaskRunnable over the given songs. A MainThreadHandler holding that loading dialog is handed to
 * the runnable.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import app.util.AppUtils;
import loading.LoadingDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.MainThreadHandler;
import com.valrerel.musicplayer.fragment.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

public final class LoadSongsClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final List songs;

    public LoadSongsClickListener(Context context, ArrayList songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoadingDialog loadingDialog
                = DialogUtils.createLoadingDialog(context, AppUtils.getResourceStringOrDefault(R.string.loading),
                AppUtils.getResourceStringOrDefault(R.string.loading_success),
                AppUtils.getResourceStringOrDefault(R.string.loading_fail));
        loadingDialog.show();
        try {
            // Looper.getMainLooper() binds the handler to the UI thread. The constants 4 and 2 are
            // passed unchanged to the handler and the runnable.
            new Thread(new TaskRunnable(this, songs, new MainThreadHandler(this, Looper.getMainLooper(), loadingDialog, 4), 2)).start();
        } catch (Exception e) {
            // Only a failure to build or start the thread lands here. Exceptions thrown later
            // inside the running task happen on another thread and are not caught by this block.
            loadingDialog.showFailure();
        }
    }
}
