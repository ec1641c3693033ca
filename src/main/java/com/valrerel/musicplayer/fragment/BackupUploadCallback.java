/*
 * Ends one backup upload: BackupFragment passes itself and the date string. The fragment's
 * backupPreference is the row that is updated. The date names the archive backup_<date>.zip in the
 * app's external cache folder.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.TaskCallback;
import com.valrerel.musicplayer.utils.TaskState;

import codec.TaskResult;

/**
 * The result of a backup upload: the backup button comes back, a success is stored as
 * lastBackupTime and shown, and the local archive of that date is deleted either way.
 */
public final class BackupUploadCallback implements TaskCallback {
    public final BackupFragment fragment;
    /**
     * The final delete rebuilds the archive path from this string, so it must be the same date the
     * archive was named with.
     */
    public final String date;

    public BackupUploadCallback(BackupFragment fragment, String date) {
        this.fragment = fragment;
        this.date = date;
    }

    @Override
    public void onResult(TaskResult result) {
        // This runs before the branch, so the backup row is usable again after a failure as well.
        fragment.backupPreference.setEnabled(true);
        if (result.state == TaskState.SUCCEED) {
            // The same millisecond value is stored and shown, so the summary matches
            // lastBackupTime.
            long now = System.currentTimeMillis();
            AppPreferences.prefs.edit().putLong("lastBackupTime", now).apply();
            fragment.backupPreference.setSummary(TimeUtils.millis2String(now));
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.backup_success) + "backup_" + date + ".zip", Toast.LENGTH_SHORT).show();
        } else {
            // The task's message and code follow the fail text on a new line. For example, message
            // "x" with code 5 reads "x(5)".
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.backup_fail) + "\n" + result.message + "(" + result.code + ")", Toast.LENGTH_LONG).show();
        }
        // This is outside the branch, so the archive is removed after both outcomes.
        FileUtils.delete(PathUtils.getExternalAppCachePath() + "/backup_" + date + ".zip");
    }
}
