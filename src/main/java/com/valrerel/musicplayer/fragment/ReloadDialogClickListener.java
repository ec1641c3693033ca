package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.DialogUtils;

import loading.LoadingDialog;
import app.lyrics.BulletLyricHolder;

/**
 * KIND 0 ignores the click; any other value starts a reload with a loading dialog.
 */
public final class ReloadDialogClickListener implements DialogInterface.OnClickListener {
    public ReloadDialogClickListener(SongListFragment fragment, int kind) {
        this.KIND = kind;
        this.fragment = fragment;
    }
    public final int KIND;
    public final SongListFragment fragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (KIND) {
            case 0 -> {
            }
            default -> {
                LoadingDialog dialog = DialogUtils.createLoadingDialog(fragment.getContext(), fragment.getString(R.string.loading), fragment.getString(R.string.loading_success), fragment.getString(R.string.loading_fail));
                dialog.show();
                try {
                    // The handler runs on the main looper, so the worker's result updates the
                    // dialog on the UI thread.
                    Handler handler = new LoadingHandler(fragment, Looper.getMainLooper(), dialog, 0);
                    // The worker thread reports its result through the handler to close the
                    // loading dialog.
                    new Thread(new BulletLyricHolder(2, fragment, handler)).start();
                    fragment.reloadCurrent();
                } catch (Exception e) {
                    dialog.showFailure();
                }
                // Runs after the try block as well, so the list reloads again even when starting
                // the worker fails.
                fragment.reloadCurrent();
            }
        }
    }
}
