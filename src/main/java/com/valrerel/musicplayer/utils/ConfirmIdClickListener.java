/*
 * Like the cancel listener, a click stores UpdateChecker's current news id through
 * AppPreferences.setLastNewsId.
 */
package com.valrerel.musicplayer.utils;

import android.content.DialogInterface;

public final class ConfirmIdClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
