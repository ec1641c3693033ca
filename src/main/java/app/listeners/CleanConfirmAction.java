/*
 * Reads the activity's check boxes once the dialog is confirmed, clears the matching preference
 * keys and cache folders, then measures and redraws the screen. Preferences go first: either
 * everything, or separately the user entry and the song-list keys. Then each cache box empties its
 * own folder independently, so one run can clear several.
 */
package app.listeners;

import android.content.DialogInterface;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.valrerel.musicplayer.activities.ManageSpaceActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UserSession;

import app.playback.SongListStore;

import java.util.ArrayList;

/**
 * Confirm button of ManageSpaceActivity's "clean chosen" dialog: deletes what is checked and shows
 * the sizes again.
 */
public final class CleanConfirmAction implements DialogInterface.OnClickListener {
    public final ActionClickListener holder;

    public CleanConfirmAction(ActionClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The holder's target is the ManageSpaceActivity whose boxes say what to delete.
        ManageSpaceActivity activity = (ManageSpaceActivity) holder.target;
        // All settings covers the user and the song lists too.
        if (activity.allSettingDataCheckBox.isChecked()) {
            // Key by key: clear() reports a null key to the listeners (Android 11+), which read each key.
            for (String key : AppPreferences.prefs.getAll().keySet()) {
                AppPreferences.prefsEditor.remove(key);
            }
            // commit writes at once, so the refresh below reads preferences without the removed
            // keys.
            AppPreferences.prefsEditor.commit();
            // The user is logged out in memory as well, since the stored entry is gone.
            UserSession.loggedIn = false;
            UserSession.userData = new Data.UserData();
            SongListStore.refresh();
        } else {
            if (activity.userInfoCheckBox.isChecked()) {
                AppPreferences.prefsEditor.remove("user").commit();
                UserSession.loggedIn = false;
                UserSession.userData = new Data.UserData();
            }
            if (activity.allSonglistCheckBox.isChecked()) {
                for (String key : new ArrayList<>(AppPreferences.prefs.getAll().keySet())) {
                    if (key.startsWith("SONGLIST_")) {
                        AppPreferences.prefsEditor.remove(key);
                    }
                }
                // Besides each SONGLIST_ key, the two index keys go, and all these removals land
                // in one commit.
                AppPreferences.prefsEditor.remove("allSonglistList2").remove("allSonglistList").commit();
                SongListStore.refresh();
            }
        }
        if (activity.audioCacheCheckBox.isChecked()) {
            FileUtils.deleteAllInDir(AppPreferences.getCacheFolder() + "/audio");
        }
        if (activity.lyricCacheCheckBox.isChecked()) {
            FileUtils.deleteAllInDir(AppPreferences.getCacheFolder() + "/lrc");
        }
        if (activity.imageCacheCheckBox.isChecked()) {
            FileUtils.deleteAllInDir(AppPreferences.getCacheFolder() + "/image");
        }
        if (activity.apkCacheCheckBox.isChecked()) {
            FileUtils.deleteAllInDir(PathUtils.getExternalAppCachePath() + "/apk");
        }
        if (activity.logCacheCheckBox.isChecked()) {
            FileUtils.deleteAllInDir(PathUtils.getExternalAppCachePath() + "/log");
        }
        // The whole cache is the app's external cache folder, as initSizeMap measures it.
        if (activity.allCacheCheckBox.isChecked()) {
            // Runs after the apk and log deletes, whose folders lie inside this one.
            FileUtils.deleteAllInDir(PathUtils.getExternalAppCachePath());
        }
        // Sizes are measured again before the views are rebuilt, so the screen shows what is left.
        activity.initSizeMap();
        activity.initViews();
    }
}
