/*
 * Dialog button handler that builds an AppUpdater from UpdateChecker's updateInfo and shows its
 * update dialog.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.valrerel.musicplayer.models.Data;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public UpdateClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // updateInfo is read at click time, so it must be set before the button is pressed.
        Data.UpdateInfo updateInfo = UpdateChecker.updateInfo;
        new AppUpdater(this.context, updateInfo.directUrl, updateInfo.lastVersionCode).showUpdateDialog();
    }
}
