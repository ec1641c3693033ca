/*
 * Dialog action that, when confirmed, passes its stored context and text to AuthHelper.copyText,
 * and labels its confirm button with the copyQR string read through
 * AppUtils.getResourceStringOrDefault.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;

import app.util.AppUtils;
import auth.AuthHelper;
import com.valrerel.brownmusic.mpvl.R;

public final class CopyQrItem implements DialogAction {

    public final Context context;
    public final String text;

    public CopyQrItem(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public final void onConfirm() {
        AuthHelper.copyText(context, text);
    }

    @Override
    public final String getConfirmText() {
        return AppUtils.getResourceStringOrDefault(R.string.copyQR);
    }
}
