/*
 * Dialog button listener that closes its dialog whichever button was pressed.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
