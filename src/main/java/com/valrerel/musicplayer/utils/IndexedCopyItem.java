/*
 * Dialog action that, when confirmed, hands its context and text to AuthHelper.copyText, and uses
 * the copyQR string resource as its button label. Besides the text it stores an int type chosen by
 * the caller, and both methods switch on that value.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;

import app.util.AppUtils;
import auth.AuthHelper;
import com.valrerel.brownmusic.mpvl.R;

public final class IndexedCopyItem implements DialogAction {

    public final int type;
    public final Context context;
    public final String text;

    /**
     * The arguments come in the order context, text, type, which differs from the order of the
     * fields.
     */
    public IndexedCopyItem(Context context, String text, int type) {
        this.type = type;
        this.context = context;
        this.text = text;
    }

    @Override
    public final void onConfirm() {
        switch (type) {
            case 0:
                AuthHelper.copyText(context, text);
                break;
            default:
                AuthHelper.copyText(context, text);
        }
    }

    @Override
    public final String getConfirmText() {
        switch (type) {
            case 0:
                return AppUtils.getResourceStringOrDefault(R.string.copyQR);
            default:
                return AppUtils.getResourceStringOrDefault(R.string.copyQR);
        }
    }
}
