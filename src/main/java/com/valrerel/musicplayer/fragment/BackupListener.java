/*
 * Drives WebDAV backup and restore for the backup settings screen. One class serves several roles,
 * chosen by mode. As a click listener, mode 2 zips the app's files and shared-preference folders,
 * optionally with AES, and uploads the archive; any other mode asks the server for its file list.
 * That listing is answered by a new instance with mode 4, whose onResult offers a choice dialog.
 * The onResult of other modes unpacks a downloaded restore.zip and turns the restore button back
 * on. As a change listener, it masks password summaries with asterisks.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.TaskCallback;
import com.valrerel.musicplayer.utils.TaskState;
import com.valrerel.musicplayer.utils.WebDavTask;

import app.listeners.DialogDismissListener;
import app.util.CryptoUtils;
import listeners.ConfirmCallback;
import codec.TaskResult;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class BackupListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, TaskCallback {
    public final BackupFragment fragment;
    // selects which preference or task result this instance handles
    public final int mode;

    public BackupListener(BackupFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onResult(TaskResult result) {
        switch (mode) {
            case 4: {
                if (result.state == TaskState.SUCCEED) {
                    // On success result.data must be a List; each item is mapped through
                    // ItemMapper(6) and collected into a String array for the dialog.
                    String[] lists = (String[]) ((List) result.data).stream()
                            .map(new ItemMapper(6))
                            .toArray(new StringArrayFactory());
                    // Picking an entry is handed to ConfirmCallback(1, fragment); this method does
                    // not start a download itself.
                    DialogUtils.showListDialog(fragment.getContext(), "恢复列表", lists, "确定", "取消", new ConfirmCallback(1, fragment), new DialogDismissListener(0));
                } else {
                    Toast.makeText(fragment.getContext(), "读取失败\n"+result.message+"("+result.code+")", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                fragment.restorePreference.setEnabled(true);
                if (result.state == TaskState.SUCCEED) {
                    Toast.makeText(fragment.getContext(), "下载成功", Toast.LENGTH_SHORT).show();
                    // The download is expected at restore.zip in the external cache and is
                    // unpacked into a restore folder in the internal cache; the app must restart
                    // for the restore to apply.
                    try (ZipFile zipArchive = new ZipFile(PathUtils.getExternalAppCachePath() + "/restore.zip")) {
                        // Only an encrypted archive gets a password, taken from the backup
                        // password preference.
                        if (zipArchive.isEncrypted())
                            zipArchive.setPassword(String.valueOf(fragment.backupPassPreference.getText()).toCharArray());
                        FileUtils.createOrExistsDir(PathUtils.getInternalAppCachePath() + "/restore");
                        zipArchive.extractAll(PathUtils.getInternalAppCachePath() + "/restore");
                        zipArchive.close();
                        FileUtils.delete(PathUtils.getExternalAppCachePath() + "/restore.zip");
                        Toast.makeText(fragment.getContext(), "请重启应用以完成恢复", Toast.LENGTH_LONG).show();
                        // The last-restore time is recorded only after extraction finishes without
                        // an exception.
                        AppPreferences.updateLastRestoreTime();
                    } catch (ZipException e) {
                        // A wrong password and other zip errors give different toasts; on every
                        // path the finally block deletes the downloaded archive.
                        Toast.makeText(fragment.getContext(), e.getType() == ZipException.Type.WRONG_PASSWORD ? "密码错误" : "密码验证失败", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(fragment.getContext(), "密码验证失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Because the archive is removed on every path, a failed restore needs a
                        // fresh download.
                        FileUtils.delete(PathUtils.getExternalAppCachePath() + "/restore.zip");
                    }
                } else {
                    // The failure toast shows the task's message followed by its code in
                    // parentheses.
                    Toast.makeText(fragment.getContext(), "恢复失败\n"+result.message+"("+result.code+")", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 2: {
                fragment.backupPreference.setEnabled(false);
                long currentTimeMillis = System.currentTimeMillis();
                DateFormat format = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss");
                // Only the date part of the formatted time names the archive, so every backup made
                // on the same day uses the same name backup_<yyyy-MM-dd>.zip.
                String date = format.format(new Date(currentTimeMillis)).split(" ")[0];
                try (ZipFile zipArchive = new ZipFile(PathUtils.getExternalAppCachePath() + "/backup_" + date + ".zip")) {
                    ZipParameters zipParameters = new ZipParameters();
                    // An unset or empty backupPass leaves the archive unencrypted; any other value
                    // turns on AES for every added entry.
                    if (!AppPreferences.prefs.getString("backupPass", "").equals("")) {
                        zipParameters.setEncryptFiles(true);
                        zipParameters.setEncryptionMethod(EncryptionMethod.AES);
                        zipArchive.setPassword(AppPreferences.prefs.getString("backupPass", "").toCharArray());
                    }
                    // Entries are stored without compression.
                    zipParameters.setCompressionMethod(CompressionMethod.STORE);
                    zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
                    // The internal files folder and the shared-preferences folder both go into the
                    // archive, which is what restore later unpacks.
                    zipArchive.addFolder(new File(PathUtils.getInternalAppFilesPath()), zipParameters);
                    zipArchive.addFolder(new File(PathUtils.getInternalAppSpPath()), zipParameters);
                    zipArchive.close();
                } catch (IOException e) {
                    // A failure while building the archive is reported, the upload never starts
                    // and the backup button comes back.
                    fragment.backupPreference.setEnabled(true);
                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.backup_fail) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    return false;
                }
                // The upload starts only after the zip has been written; the callback gets the
                // same date used in the file name.
                BackupUploadCallback callback = new BackupUploadCallback(fragment, date);
                String url = fragment.webdavUrlPreference.getText();
                String subDir = fragment.webdavSubDirPreference.getText();
                String user = fragment.webdavUserPreference.getText();
                // Arguments go as strings in a fixed order: server URL, sub-directory, user,
                // password, local archive path, the operation "upload", and "1".
                new WebDavTask(callback).execute(url, subDir, user, fragment.webdavPassPreference.getText(),
                        PathUtils.getExternalAppCachePath() + "/backup_" + date + ".zip", "upload", "1");
                return false;
            }
            default: {
                // Restore stays disabled until a download result reaches the default branch of
                // onResult.
                fragment.restorePreference.setEnabled(false);
                String url = fragment.webdavUrlPreference.getText();
                String subDir = fragment.webdavSubDirPreference.getText();
                // For the listing, the sub-directory is joined into the URL and an empty
                // sub-directory argument is passed instead.
                url = CryptoUtils.joinUrl(url, subDir);
                String user = fragment.webdavUserPreference.getText();
                // This new mode-4 instance receives the listing in onResult.
                BackupListener callback = new BackupListener(fragment, 4);
                new WebDavTask(callback).execute(url, "", user, fragment.webdavPassPreference.getText(),
                        "", "getfiles", String.valueOf(1));
                return false;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (mode) {
            // Both branches swap the summary for one asterisk per character, so a 6-character
            // password shows as ******; returning true lets the value be saved.
            case 0: {
                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < ((String) newValue).length(); i++) {
                    stringBuilder.append("*");
                }
                fragment.webdavPassPreference.setSummary(stringBuilder.toString());
                return true;
            }
            // Any mode other than 0 masks the backup archive password instead of the WebDAV
            // password.
            default: {
                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < ((String) newValue).length(); i++) {
                    stringBuilder.append("*");
                }
                fragment.backupPassPreference.setSummary(stringBuilder.toString());
                return true;
            }
        }
    }
}
