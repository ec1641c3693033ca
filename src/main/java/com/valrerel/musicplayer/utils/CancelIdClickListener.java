/*
 * When the dialog button is pressed, stores the id of UpdateChecker's current news item through
 * AppPreferences.setLastNewsId.
 */
package com.valrerel.musicplayer.utils;

import android.content.DialogInterface;

public final class CancelIdClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
