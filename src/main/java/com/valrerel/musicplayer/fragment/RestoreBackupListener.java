/*
 * Restores the song lists ticked in a multi-choice dialog from a parsed backup into SongListStore.
 * The checked array is shared with the dialog's item listener and is read by position against
 * items when the confirm button is pressed. Each chosen list is added with its metadata and songs,
 * and a loading dialog reports the outcome. The main activity's lists are refreshed whether or not
 * the restore worked.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.DialogUtils;

import app.playback.SongListStore;
import app.util.AppUtils;
import loading.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class RestoreBackupListener implements DialogInterface.OnClickListener {
    public final ToolsFragment fragment;
    public final String[] items;
    public final boolean[] checked;
    public final Data.Backup backup;

    public RestoreBackupListener(ToolsFragment fragment, String[] items, boolean[] checked, Data.Backup backup) {
        this.fragment = fragment;
        this.items = items;
        this.checked = checked;
        this.backup = backup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // checked must be at least as long as items; entry i of checked says whether items[i] was
        // ticked.
        List<String> checkedLists = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (checked[i])
                checkedLists.add(items[i]);
        }
        LoadingDialog loadingDialog;
        loadingDialog = DialogUtils.createLoadingDialog(fragment.getContext(),
                AppUtils.getResourceStringOrDefault(R.string.recoveringList),
                AppUtils.getResourceStringOrDefault(R.string.recoveringList_success),
                AppUtils.getResourceStringOrDefault(R.string.recoveringList_fail));
        loadingDialog.show();
        try {
            // Existing list names are mapped with ItemMapper(12) and duplicates are dropped before
            // the name clash check.
            List<String> myListNamesTemp = (List<String>) SongListStore.getListNames().stream()
                    .map(new ItemMapper(12))
                    .distinct()
                    .collect(Collectors.toList());
            for (Data.BackupList backupListTemp : backup.backupLists) {
                // Backup lists are matched to choices by name, so two backup lists with the same
                // name are both restored when that name is ticked.
                if (checkedLists.contains(backupListTemp.name)) {
                    // a list that already exists is restored under a timestamped name
                    String listName = myListNamesTemp.contains(backupListTemp.name) ? backupListTemp.name + "_bak" + System.currentTimeMillis() / 1000L : backupListTemp.name;
                    // The stored song count comes from the backup's song list size, for example 20
                    // songs gives a count of 20.
                    Data.SongList restored = new Data.SongList(listName, backupListTemp.author, backupListTemp.summary, backupListTemp.type, backupListTemp.url, backupListTemp.songlist.size());
                    // The account of a WebDAV list and the cookies of an online list come back too.
                    restored.setUser(backupListTemp.user);
                    restored.setPass(backupListTemp.pass);
                    restored.setCookies(backupListTemp.cookies);
                    // The list entry is added before its songs are saved under the same, possibly
                    // renamed, name.
                    SongListStore.addSongList(restored);
                    SongListStore.saveSongs(listName, backupListTemp.songlist);
                }
            }
            // An exception stops the loop and shows failure, but lists added before it stay in the
            // store.
            loadingDialog.showSuccess();
            Toast.makeText(fragment.getContext(), "恢复成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.showFailure();
        }
        // The refresh and dismissal run after both success and failure.
        MainActivity.instance.refreshSongLists(false);
        dialog.dismiss();
    }
}
