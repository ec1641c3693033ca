/*
 * Builds the backup settings screen from R.xml.backup_preferences, backed by the private
 * "BrownMusic" shared preferences file. The stored passwords are masked in their summaries, and
 * the summaries also show the last backup and restore times. Click and change handling is passed
 * to separate listener objects. The preference manager is pointed at that file before
 * setPreferencesFromResource, so the preferences read and write the same store this fragment
 * listens to.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.TimeUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.fragment.BackupListener;
import com.valrerel.musicplayer.fragment.ExitConfirmListener;
import com.valrerel.musicplayer.fragment.WebDavSaveClickListener;

import java.util.Objects;

public class BackupFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public Preference exitPreference;
    public Preference testWebdavPreference;
    public Preference backupPreference;
    public Preference restorePreference;
    public static final int DEFAULT_VALUE = 0;

    public EditTextPreference backupPassPreference, webdavUrlPreference, webdavSubDirPreference, webdavPassPreference, webdavUserPreference;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The fragment registers itself as a change listener on the same file that the preference
        // manager is switched to below.
        final SharedPreferences prefs = getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);

        PreferenceManager pm = getPreferenceManager();
        pm.setSharedPreferencesName("BrownMusic");
        pm.setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.backup_preferences, rootKey);

        testWebdavPreference = findPreference("testwebdav");
        backupPreference = findPreference("backup");
        restorePreference = findPreference("restore");
        webdavUrlPreference = findPreference("webdavUrl_backup");
        webdavUserPreference = findPreference("webdavUser_backup");
        webdavPassPreference = findPreference("webdavPass_backup");
        // The summary shows one asterisk per password character, so the length is visible but not
        // the content; a five-character password shows *****.
        StringBuilder star = new StringBuilder("");
        for (int i = 0; i < webdavPassPreference.getText().length(); i++) star.append("*");
        webdavPassPreference.setSummary(star.toString());
        backupPassPreference = findPreference("backupPass");
        // An empty backup password shows a not-set label instead of asterisks.
        if (!backupPassPreference.getText().equals("")) {
            StringBuilder passStar = new StringBuilder("");
            for (int i = 0; i < backupPassPreference.getText().length(); i++) passStar.append("*");
            backupPassPreference.setSummary(passStar.toString());
        } else {
            backupPassPreference.setSummary("未设置");
        }
        webdavSubDirPreference = findPreference("webdavSubDir_backup");
        exitPreference = findPreference("exit");

        webdavPassPreference.setOnPreferenceChangeListener(new BackupListener(this, 0));
        backupPassPreference.setOnPreferenceChangeListener(new BackupListener(this, 1));

        // When no time is stored, the default 0 is formatted, which shows the start of the epoch
        // in local time.
        backupPreference.setSummary(TimeUtils.millis2String(AppPreferences.prefs.getLong("lastBackupTime", DEFAULT_VALUE)));
        restorePreference.setSummary(TimeUtils.millis2String(AppPreferences.prefs.getLong("lastRestoreTime", DEFAULT_VALUE)));
        testWebdavPreference.setOnPreferenceClickListener(new WebDavSaveClickListener(this));
        backupPreference.setOnPreferenceClickListener(new BackupListener(this, 2));
        restorePreference.setOnPreferenceClickListener(new BackupListener(this, 3));
        exitPreference.setOnPreferenceClickListener(new ExitConfirmListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only checks that the key is non-null, throwing NullPointerException otherwise; no
        // preference is updated here.
        Objects.requireNonNull(key);
    }
}
