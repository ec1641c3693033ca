/*
 * Builds the main options menu on the "BrownMusic" preferences file and hooks each row to a
 * listener class that opens another screen or exits. The debug row is shown only to logged-in
 * users of level 1 or below. refreshTaskActivity runs at creation and on every resume to decide
 * whether the task row appears and which upload counts it shows. The change listener registered at
 * creation is removed in onDestroy.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.playback.SongListStore;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UploadTaskManager;
import com.valrerel.musicplayer.utils.UserSession;

import java.util.Objects;

public class OptionFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Preference infoPreference, diyPreference, toolsPreference, debugPreference, settingPreference,
            taskActivityPreference, exitActivityPreference, exitPreference;

    /**
     * 任务管理器
     */
    public void refreshTaskActivity() {
        // The row is looked up again on each call; onCreatePreferences relies on this to assign
        // the field before it attaches a click listener.
        taskActivityPreference = findPreference("taskActivity");
        // With server use enabled the row is always shown; otherwise at least one song list of
        // kind 5 is needed.
        if (!AppPreferences.prefs.getBoolean("isUseServer", false)) {
            if (SongListStore.getSongLists().size() == 0) {
                taskActivityPreference.setVisible(false);
                return;
            }
            boolean has = false;
            for (Data.SongList songList : SongListStore.getSongLists())
                if (songList.getKind() == 5) {
                    has = true;
                    break;
                }
            if (!has) {
                taskActivityPreference.setVisible(false);
                return;
            }
        }
        taskActivityPreference.setVisible(true);
        // When both counters are zero, the summary is cleared instead of showing two zeros.
        if (UploadTaskManager.getUploadingCount() == 0 && UploadTaskManager.getCompletedCount() == 0) {
            taskActivityPreference.setSummary(null);
        } else {
            // The string resource uses the markers %d1 and %d2, which are replaced by plain text
            // substitution. For example, 2 uploading and 5 completed put 2 in place of %d1 and 5
            // in place of %d2.
            taskActivityPreference.setSummary(getString(R.string.taskActivitySummary)
                    .replace("%d1", String.valueOf(UploadTaskManager.getUploadingCount()))
                    .replace("%d2", String.valueOf(UploadTaskManager.getCompletedCount())));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        SharedPreferences preferences = getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName("BrownMusic");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.my_preferences, rootKey);

        infoPreference = findPreference("info");
        diyPreference = findPreference("diy");
        toolsPreference = findPreference("tools");
        debugPreference = findPreference("debug");
        settingPreference = findPreference("setting");
        exitActivityPreference = findPreference("exitActivity");
        exitPreference = findPreference("exit");

        // Levels 0 and 1 see this entry, while the debug screen's rsa group needs level 0.
        debugPreference.setVisible(UserSession.loggedIn && UserSession.userData.level <= 1);

        // Must run before the click listeners are attached below, because it is the only place
        // taskActivityPreference is assigned.
        refreshTaskActivity();

        diyPreference.setOnPreferenceClickListener(new OptionSettingsClickListener(this));
        toolsPreference.setOnPreferenceClickListener(new OptionSettingsLinkListener(this));
        debugPreference.setOnPreferenceClickListener(new OpenSettingsListener(this));
        infoPreference.setOnPreferenceClickListener(new OpenAboutClickListener(this));
        settingPreference.setOnPreferenceClickListener(new OpenSecondarySettingsListener(this));
        exitActivityPreference.setOnPreferenceClickListener(new OptionExitListener(this));
        taskActivityPreference.setOnPreferenceClickListener(new OptionTaskLaunchListener(this));
        exitPreference.setOnPreferenceClickListener(new OptionExitAppClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Upload counts can change while other screens are open, so the task row is recomputed
        // each time this screen returns.
        refreshTaskActivity();
        getListView().setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreatePreferences; a closed page listens no more.
        getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Objects.requireNonNull(key);
    }
}
