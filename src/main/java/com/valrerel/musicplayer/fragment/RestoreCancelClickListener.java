/*
 * Closes the dialog it is attached to, whichever button was pressed, and does nothing else.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;

public final class RestoreCancelClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
