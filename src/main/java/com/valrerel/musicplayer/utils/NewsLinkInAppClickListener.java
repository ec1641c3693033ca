/*
 * Dialog button handler that passes the link of the shared UpdateChecker.news to
 * DialogUtils.openUrl with true as its last argument. It then stores that news id through
 * AppPreferences.setLastNewsId.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Same as NewsLinkClickListener, but opens the link in the app (WebviewActivity).
 */
public final class NewsLinkInAppClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public NewsLinkInAppClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The opened link and the stored id are both read from UpdateChecker.news as it stands at
        // click time.
        String path = UpdateChecker.news.ag;
        DialogUtils.openUrl(context, path,true);
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
