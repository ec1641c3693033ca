/*
 * Handles a dialog button press by doing nothing, letting the dialog's default dismissal take
 * place.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
