package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Same as the default save-path listener; opens the link in the browser.
 */
public final class SavePathOtherListener implements DialogInterface.OnClickListener {

    public final Context context;

    public SavePathOtherListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String path = UpdateChecker.news.ag;
        DialogUtils.openUrl(context, path, false);
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
