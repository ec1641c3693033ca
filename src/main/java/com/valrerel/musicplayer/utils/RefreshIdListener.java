/*
 * Dialog button handler that only stores the current UpdateChecker.news id via
 * AppPreferences.setLastNewsId.
 */
package com.valrerel.musicplayer.utils;

import android.content.DialogInterface;

public final class RefreshIdListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
