package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Same as the default save-path listener; passes false as the flag.
 */
public final class SavePathOtherListener implements DialogInterface.OnClickListener {

    public final Context context;

    public SavePathOtherListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String path = AppUpdater2.news.ag;
        DialogUtils.setSavePath(context, path, false);
        AppPreferences.setLastNewsId(AppUpdater2.news.id);
    }
}
