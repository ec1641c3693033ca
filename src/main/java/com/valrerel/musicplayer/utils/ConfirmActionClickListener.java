/*
 * On a button press, opens UpdateChecker.news.ag with DialogUtils.openUrl, passing false as the
 * third argument. It then stores that news item's id through AppPreferences.setLastNewsId.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;


public final class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public ConfirmActionClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogUtils.openUrl(this.context, UpdateChecker.news.ag, false);
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
