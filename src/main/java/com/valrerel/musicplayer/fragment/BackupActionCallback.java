/*
 * Handles one button of a backup-related dialog, using the action code fixed when the listener was
 * built. Code 0 opens the system folder picker and code 1 opens a picker for JSON files; any other
 * code opens this app's details page in system settings. Picker results return through the owning
 * settings fragment's activity-result launchers, which are reached through owner.fragment.
 */
package com.valrerel.musicplayer.fragment;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valrerel.musicplayer.utils.DialogUtils;

public final class BackupActionCallback implements DialogInterface.OnClickListener {
    public final int which;
    public final BackupPreferenceClickListener owner;

    public BackupActionCallback(BackupPreferenceClickListener owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface di,int i) {
        // The choice comes from the code captured at construction, not from the index i that the
        // dialog passes in.
        switch (which) {
            case 0:
                Intent treeIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                this.owner.fragment.cacheFolderLauncher.launch(treeIntent);
                break;
            case 1:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("application/json");

                this.owner.fragment.backupFileLauncher.launch(intent);
                break;
            default:
                try {
                    Intent intent2 = new Intent("/");
                    // The explicit settings component, the VIEW action and a package: URI together
                    // target this app's own details page. If that activity does not exist,
                    // startActivity throws, and the catch below shows the error in a dialog
                    // instead of crashing.
                    intent2.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                    intent2.setAction("android.intent.action.VIEW");
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setData(Uri.parse("package:" + this.owner.fragment.getContext().getPackageName()));
                    this.owner.fragment.startActivity(intent2);
                } catch (Exception e2) {
                    DialogUtils.showExceptionDialog(this.owner.fragment.getContext(), e2);
                }
        }
    }
}
