package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Cancel button of the register-code dialog: tells the callback that nothing was done.
 */
public final class ResultCallbackListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final ResultCallback callback;
    public final int mode;

    public ResultCallbackListener(Context context, ResultCallback callback, int mode) {
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * Always reports false, whatever button index arrives.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.onResult(false);
    }
}
