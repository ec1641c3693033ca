package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.valrerel.brownmusic.mpvl.R;

/**
 * The rows of the About screen, bound to the "BrownMusic" preferences: update, change log,
 * support, feedback, manual, the last error log and exit.
 */
public class AboutFragment extends PreferenceFragmentCompat {
    public Preference logPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        SharedPreferences preferences = getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        PreferenceManager preferenceManager = getPreferenceManager();
        // The manager is pointed at "BrownMusic" before the rows are inflated, so they read and
        // write that file instead of the default preferences.
        preferenceManager.setSharedPreferencesName("BrownMusic");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.about_preferences, rootKey);

        // The summary holds the log file name; "null" is the stored marker for no log, and then
        // the row is hidden.
        logPreference = findPreference("errorLog");
        // A missing key also reads as "null", so the row stays hidden until a log is stored.
        String lastErrorLog = preferences.getString("lastErrorLog", "null");
        logPreference.setSummary(lastErrorLog);
        logPreference.setVisible(!lastErrorLog.equals("null"));

        findPreference("checkUpdate").setOnPreferenceClickListener(new AboutDialogClickListener(this));
        findPreference("changeLog").setOnPreferenceClickListener(new AboutLinkClickListener(this));
        findPreference("support").setOnPreferenceClickListener(new AboutSupportClickListener(this));
        findPreference("feedback").setOnPreferenceClickListener(new OpenWebviewClickListener(this));
        findPreference("manual").setOnPreferenceClickListener(new OpenWebPageClickListener(this));
        // The listener is set even while the row is hidden.
        logPreference.setOnPreferenceClickListener(new OpenLogFileClickListener(this));
        findPreference("exit").setOnPreferenceClickListener(new ExitAppClickListener(this));
    }
}
