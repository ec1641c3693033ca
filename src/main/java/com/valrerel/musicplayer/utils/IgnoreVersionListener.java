/*
 * Saves the latest version code from UpdateChecker.updateInfo under ignoreVersion. updateInfo must
 * already be loaded when this button is clicked.
 */
package com.valrerel.musicplayer.utils;

import android.content.DialogInterface;

/**
 * 忽略版本监听
 */
public final class IgnoreVersionListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPreferences.prefsEditor.putInt("ignoreVersion", UpdateChecker.updateInfo.lastVersionCode).apply();
    }
}
