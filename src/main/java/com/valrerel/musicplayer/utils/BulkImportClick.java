/*
 * Dialog button handler that imports a list of songs in the background while a loading dialog is
 * shown. On click it builds the loading dialog from three string resources. It then hands the song
 * list and a main-looper handler that holds that dialog to a worker thread.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.MainThreadHandler;

import loading.LoadingDialog;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class BulkImportClick implements DialogInterface.OnClickListener
{
    public final Context context;
    public final List songs;

    public BulkImportClick(Context context, ArrayList songs)
    {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int i)
    {
        String loadingText = AppUtils.getResourceStringOrDefault(R.string.loading);
        String successText = AppUtils.getResourceStringOrDefault(R.string.loading_success);
        String failText = AppUtils.getResourceStringOrDefault(R.string.loading_fail);
        LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(context, loadingText, successText, failText);
        loadingDialog.show();
        try
        {
            Looper mainLooper = Looper.getMainLooper();
            // The handler is bound to the main looper, so its messages run on the UI thread, where
            // the loading dialog may be touched.
            MainThreadHandler handler = new MainThreadHandler(this, mainLooper, loadingDialog, 3);
            List songs = this.songs;
            BackgroundTask runnable = new BackgroundTask(9, songs, handler);
            Thread thread = new Thread(runnable);
            thread.start();
        }
        catch (Exception e)
        {
            // Only errors raised while setting up or starting the thread reach this catch.
            // Failures inside the worker never come here.
            loadingDialog.showFailure();
        }
    }
}
