/*
 * Dialog button handler that shows the current news item's ag text in a plain message dialog. It
 * then stores that item's id as the last news id.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

public final class NewsNoticeClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public NewsNoticeClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        String noticeMsg = UpdateChecker.news.ag;
        DialogUtils.showMessage(this.context, noticeMsg, null);
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
