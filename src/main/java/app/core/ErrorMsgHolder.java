/*
 * Routes callbacks from several interfaces through one object, choosing behaviour by the integer
 * kind and casting target to the type that kind expects. Activity results go to
 * handlePermissionResult, where kind 12 treats target as an OpenFileActivity and other kinds treat
 * it as a SettingsFragment. Song selections are always saved; kind 16 also queues the song for
 * playback. Load callbacks hop onto the UI thread through a SongListUpdateTask, and cancel and
 * execute forward to a dialog held by the target.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valrerel.musicplayer.activities.OpenFileActivity;
import com.valrerel.musicplayer.fragment.ClassicMenuItemClickListener;
import com.valrerel.musicplayer.fragment.SettingsFragment;
import com.valrerel.musicplayer.fragment.SongDownloadTask;
import com.valrerel.musicplayer.fragment.SongListUpdateTask;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.RemoveAndDeleteSongsClickListener;
import com.valrerel.musicplayer.utils.ConfigCallback;
import com.valrerel.musicplayer.utils.RemoveSongsClickListener;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.SongListener;

import app.playback.Cancelable;
import app.playback.LoadCallback;
import app.playback.SongListStore;

public class ErrorMsgHolder implements ConfigCallback, SongListener, ActivityResultCallback, LoadCallback, Cancelable {
    /**
     * Kind decides both the branch taken and the runtime type target must have.
     */
    public int kind;

    /**
     * Cast per kind at each use, so a target of the wrong type fails with ClassCastException only
     * when the callback fires.
     */
    public final Object target;

    public ErrorMsgHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Both branches make the same call; the split by kind happens inside
        // handlePermissionResult.
        switch (this.kind) {
            case 12:
                handlePermissionResult((ActivityResult) result);
                break;
            default:
                handlePermissionResult((ActivityResult) result);
                break;
        }
    }

    @Override
    public final void onError() {
        // Target must be a SongDownloadTask; the update task is posted to the UI thread, and code
        // 1 here separates the error path from onLoaded, which passes 0.
        Activity activity = ((SongDownloadTask) this.target).songListFragment.getActivity();
        Runnable task = new SongListUpdateTask(this, 1);
        activity.runOnUiThread(task);
    }

    @Override
    public final void onSongSelected(Song song) {
        // Every kind saves the song first, so kind 16 only adds work after the save.
        switch (this.kind) {
            case 11:
                SongListStore.saveSong(song);
                break;
            case 16:
                // After saving, kind 16 adds the song's media description to the controller queue
                // with index -2 and then tells the fragment a song was added.
                SongListStore.saveSong(song);
                ((ClassicMenuItemClickListener) this.target).fragment.viewModel.musicController.mediaController.addQueueItem(SongListStore.toMediaDescription(song), -2);
                ((ClassicMenuItemClickListener) this.target).fragment.onSongAdded(song);
                break;
            default:
                SongListStore.saveSong(song);
                break;
        }
    }

    @Override
    public final void onLoaded() {
        Activity activity = ((SongDownloadTask) this.target).songListFragment.getActivity();
        Runnable task = new SongListUpdateTask(this, 0);
        activity.runOnUiThread(task);
    }

    @Override
    public final void cancel() {
        // Kind 20 forwards to a RemoveSongsClickListener; any other kind expects a
        // RemoveAndDeleteSongsClickListener and forwards to its dialog.
        switch (this.kind) {
            case 20:
                ((RemoveSongsClickListener) this.target).dialog.cancel();
                break;
            default:
                ((RemoveAndDeleteSongsClickListener) this.target).dialog.cancel();
                break;
        }
    }

    @Override
    public final void execute() {
        // Routes exactly like cancel: kind 20 uses a RemoveSongsClickListener, anything else a
        // RemoveAndDeleteSongsClickListener.
        switch (this.kind) {
            case 20:
                ((RemoveSongsClickListener) this.target).dialog.execute();
                break;
            default:
                ((RemoveAndDeleteSongsClickListener) this.target).dialog.execute();
                break;
        }
    }

    public final void handlePermissionResult(ActivityResult activityResult) {
        switch (this.kind) {
            case 12:
                // Kind 12 logs the result code but never checks it; only whether the permission is
                // now held decides between playing and finishing.
                Log.e("OpenMusicFile", String.valueOf(activityResult.getResultCode()));
                // From API 33 audio access is granted through READ_MEDIA_AUDIO instead of
                // READ_EXTERNAL_STORAGE, so the check depends on the platform version.
                if (Build.VERSION.SDK_INT < 33) {
                    if (PermissionUtils.hasPermission((OpenFileActivity) this.target, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ((OpenFileActivity) this.target).showFragmentAndPlay();
                    } else {
                        ((OpenFileActivity) this.target).finish();
                    }
                } else if (PermissionUtils.hasPermission((OpenFileActivity) this.target, Manifest.permission.READ_MEDIA_AUDIO)) {
                    ((OpenFileActivity) this.target).showFragmentAndPlay();
                } else {
                    ((OpenFileActivity) this.target).finish();
                }
                break;
            default:
                // The settings path refreshes nothing unless the launched screen returned
                // RESULT_OK.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT < 33) {
                        // Preferences are only ever set to checked here, so a revoked permission
                        // leaves its switch as it was.
                        if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ((SettingsFragment) this.target).storagePermissionPreference.setChecked(true);
                        }
                    } else {
                        if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.READ_MEDIA_AUDIO)) {
                            ((SettingsFragment) this.target).audioPermissionPreference.setChecked(true);
                        }
                        if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.READ_MEDIA_IMAGES)) {
                            ((SettingsFragment) this.target).imagePermissionPreference.setChecked(true);
                        }
                    }
                    // Microphone, camera and overlay checks run on every API level, after the
                    // version-specific media checks.
                    if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.RECORD_AUDIO)) {
                        ((SettingsFragment) this.target).microphonePermissionPreference.setChecked(true);
                    }
                    if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.CAMERA)) {
                        ((SettingsFragment) this.target).cameraPermissionPreference.setChecked(true);
                    }
                    // Overlay access is not a runtime permission, so it is tested with
                    // canDrawOverlays rather than hasPermission.
                    if (PermissionUtils.canDrawOverlays(((SettingsFragment) this.target).getContext())) {
                        ((SettingsFragment) this.target).layerPermissionPreference.setChecked(true);
                    }
                }
                break;
        }
    }
}
