package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog button handler that opens the news link in the browser, then records the news as seen.
 */
public final class NewsLinkClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public NewsLinkClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reads the shared UpdateChecker.news at click time, so it must already be set.
        String path = UpdateChecker.news.ag;
        // false opens the external browser, where NewsLinkInAppClickListener passes true. The id
        // is saved after openUrl returns.
        DialogUtils.openUrl(context, path, false);
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
