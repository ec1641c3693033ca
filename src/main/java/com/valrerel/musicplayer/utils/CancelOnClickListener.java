/*
 * Dialog button listener that cancels the held dialog, passed in as a MenuActionCallback and
 * stored as a Cancelable, whichever button was clicked.
 */
package com.valrerel.musicplayer.utils;

import android.content.DialogInterface;

import app.playback.Cancelable;

import com.valrerel.musicplayer.fragment.MenuActionCallback;

public final class CancelOnClickListener implements DialogInterface.OnClickListener {
    public final Cancelable dialog;

    public CancelOnClickListener(MenuActionCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialog.cancel();
    }
}
