/*
 * Dialog button listener that passes the backup captured at construction to the tools fragment,
 * which then shows the restore dialog for it; the clicked button index is ignored.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;

import com.valrerel.musicplayer.models.Data;

public final class BackupRestoreListener implements DialogInterface.OnClickListener {
    public final ToolsFragment fragment;
    public final Data.Backup backup;

    public BackupRestoreListener (ToolsFragment fragment, Data.Backup backup) {
        this.fragment = fragment;
        this.backup = backup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showRecoverDialog(backup);
    }
}
