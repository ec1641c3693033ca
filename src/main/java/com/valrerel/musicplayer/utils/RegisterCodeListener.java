/*
 * Copies hash through AuthHelper.copyText when a dialog button is clicked. For mode 0 it also
 * opens WebviewActivity with the extra fun set to 1. The which argument is ignored, so the mode
 * fixed at construction alone picks the action.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valrerel.musicplayer.activities.WebviewActivity;

import auth.AuthHelper;

/**
 * Buttons of the register-code dialog: 0 copies the code and opens the feedback page (WebviewActivity
 * fun 1) to send it, 1 only copies it.
 */
public final class RegisterCodeListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String hash;
    public final int mode;

    public RegisterCodeListener(Context context, String hash, int mode) {
        this.context = context;
        this.hash = hash;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AuthHelper.copyText(context, hash);
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("fun", 1);
                context.startActivity(intent);
                break;
            // Any mode other than 0, not only 1, just copies.
            default:
                AuthHelper.copyText(context, hash);
                break;
        }
    }
}
