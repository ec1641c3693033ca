package listeners;

import android.content.DialogInterface;

import com.blankj.utilcode.util.PathUtils;
import com.valrerel.musicplayer.fragment.BackupFragment;
import com.valrerel.musicplayer.fragment.BackupListener;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.WebDavTask;

/**
 * Confirm button of a list dialog; kind picks the action.
 * 1: the remote backup picked in the restore list (DialogUtils.currentListName) is downloaded to
 * restore.zip; BackupListener mode 5 extracts it.
 */
public final class ConfirmCallback implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object payload;

    public ConfirmCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // payload must be a BackupFragment; kind is not read, so every instance runs this
        // download.
        BackupFragment fragment = (BackupFragment) payload;
        // Arguments in order: server, remote path, user, password, local file, action, flag.
        // Example: subdir "backup" and name "music.zip" give "backup/music.zip".
        new WebDavTask(new BackupListener(fragment, 5)).execute(fragment.webdavUrlPreference.getText(),
                fragment.webdavSubDirPreference.getText() + "/" + DialogUtils.currentListName,
                fragment.webdavUserPreference.getText(), fragment.webdavPassPreference.getText(),
                PathUtils.getExternalAppCachePath() + "/restore.zip", "download", "1");
    }
}
