/*
 * When the tools entry is clicked, opens a confirm dialog for song list backup. It passes labels
 * for backing up, restoring and opening app details. It also passes three BackupActionCallbacks
 * with codes 0, 1 and 2, in the same order as those labels, so the code tells the shared callback
 * class which action to run.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.DialogUtils;

import app.util.AppUtils;

public final class BackupPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final ToolsFragment fragment;

    public BackupPreferenceClickListener(ToolsFragment toolsFragment) {
        this.fragment = toolsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        DialogUtils.showConfirmDialog(this.fragment.getContext(), AppUtils.getResourceStringOrDefault(R.string.backup), AppUtils.getResourceStringOrDefault(R.string.storage_permission_tip), R.drawable.round_archive_24, AppUtils.getResourceStringOrDefault(R.string.backupSonglist), AppUtils.getResourceStringOrDefault(R.string.restoreSonglist), AppUtils.getResourceStringOrDefault(R.string.gotoAppDetails), new BackupActionCallback(this, 0), new BackupActionCallback(this, 1), new BackupActionCallback(this, 2));
        return false;
    }
}
