/*
 * Handles the result of a picker launched from a ToolsFragment, and the KIND given at construction
 * picks the branch. Kind 0 reads a chosen backup file as UTF-8 text, parses it with Gson into a
 * Data.Backup, and either opens the restore dialog at once or first asks for confirmation when the
 * backup's version code is not 275. Kind 1 turns a picked folder tree into a file path and passes
 * it to backupSonglist. Any other kind passes the folder path to moveCacheFolder. A result code
 * other than RESULT_OK is ignored in every branch.
 */
package com.valrerel.musicplayer.fragment;

import android.app.Activity;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.blankj.utilcode.util.UriUtils;
import com.google.gson.GsonBuilder;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.DialogUtils;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class FolderPickResultCallback implements ActivityResultCallback {
    public FolderPickResultCallback(ToolsFragment fragment, int kind) {
        this.KIND = kind;
        this.fragment = fragment;
    }
    @Override
    public void onActivityResult(Object result) {
        switch (KIND) {
            case 0-> {
                ActivityResult r = (ActivityResult) result;
                if (r.getResultCode() == Activity.RESULT_OK) {
                    Uri uri = r.getData().getData();
                    // The picked document is resolved to a real file path so it can be read with
                    // plain java.io streams rather than through a content resolver.
                    String path = UriUtils.uri2File(uri).getAbsolutePath();
                    String content = "";
                    File jsonFile = new File(path);
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile), StandardCharsets.UTF_8))) {
                        String lineString = null;
                        while ((lineString = bufferedReader.readLine()) != null) content += lineString;
                    } catch (Exception e) {
                        Log.e("FileOperator", "ERROR:" + path);
                        e.printStackTrace();
                    }
                    GsonBuilder builder = new GsonBuilder();
                    builder.disableHtmlEscaping();
                    Data.Backup backup = (Data.Backup) builder.create().fromJson(content, Data.Backup.class);
                    // Gson returns null for empty input, so a file that could not be read at all
                    // ends here with the readBackup_fail toast.
                    if (backup == null) {
                        Toast.makeText(fragment.getContext(), R.string.readBackup_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A backup with no playlist names has nothing to restore.
                    if (backup.playlistsName.size() == 0) {
                        Toast.makeText(fragment.getContext(), R.string.noRecoverableList, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, a backup with versionCode 270 shows the recoverVersionDiff text
                    // with "%d1" replaced by 270 and "%d2" by 275. Confirming hands the backup to
                    // BackupRestoreListener, and the other button only dismisses.
                    if (backup.versionCode != 275) {
                        DialogUtils.showConfirmDialog(fragment.getContext(),
                                AppUtils.getResourceStringOrDefault(R.string.recoverVersionDiff).replace("%d1", String.valueOf(backup.versionCode)).replace("%d2", String.valueOf(275)),
                                new BackupRestoreListener(fragment, backup),
                                new DismissClickListener()
                        );
                    }
                    else {
                        fragment.showRecoverDialog(backup);
                    }
                }
            }
            case 1-> {
                ActivityResult r = (ActivityResult) result;
                if (r.getResultCode() == Activity.RESULT_OK) {
                    // 文件夹uri获取
                    Uri uri_dir = r.getData().getData();
                    // The picker returns a tree URI. It is converted to the document URI of the
                    // tree's root so that it can be resolved to a file path.
                    Uri uri = DocumentsContract.buildDocumentUriUsingTree(uri_dir, DocumentsContract.getTreeDocumentId(uri_dir));
                    try {
                        String path;
                        // The primary storage prefix is rewritten, so "/storage/emulated/0/Music"
                        // becomes "/sdcard/Music". Any exception from the conversion or from
                        // backupSonglist shows the folderCantRead toast.
                        path = UriUtils.uri2File(uri).getAbsolutePath().replace("/storage/emulated/0", "/sdcard");
                        fragment.backupSonglist(path);
                    } catch (Exception e) {
                        Toast.makeText(fragment.getContext(), R.string.folderCantRead, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            default-> {
                ActivityResult r = (ActivityResult) result;
                if (r.getResultCode() == Activity.RESULT_OK) {
                    // 文件夹uri获取
                    Uri uri_dir = r.getData().getData();
                    Uri uri = DocumentsContract.buildDocumentUriUsingTree(uri_dir, DocumentsContract.getTreeDocumentId(uri_dir));
                    try {
                        // Unlike kind 1, the absolute path is passed on without rewriting the
                        // storage prefix.
                        String path = UriUtils.uri2File(uri).getAbsolutePath();
                        fragment.moveCacheFolder(path);
                    } catch (Exception e) {
                        Toast.makeText(fragment.getContext(), R.string.folderCantRead, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }
    /**
     * 0 restores from a backup file, 1 writes a song-list backup to a folder, and any other value
     * moves the cache folder.
     */
    public final int KIND;
    public final ToolsFragment fragment;
}
