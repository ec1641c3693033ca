/*
 * Opens the last error log named by the log preference's summary. When that file is gone, it tells
 * the user and clears the record so the entry stays hidden. The summary doubles as state, with the
 * string "null" meaning there is no log.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.Preference;

import app.util.AppUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.ErrorDialogUtils;

public final class OpenLogFileClickListener implements Preference.OnPreferenceClickListener{
    public final AboutFragment fragment;

    public OpenLogFileClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // No summary, or the "null" marker, means there is no log to open, so the click is
        // ignored.
        if(fragment.logPreference.getSummary() == null || fragment.logPreference.getSummary().equals("null")){
            return false;
        }
        //用工具类打开日志
        if(com.blankj.utilcode.util.FileUtils.isFileExists(fragment.requireContext().getExternalCacheDir()+"/log/"+fragment.logPreference.getSummary())) {
            ErrorDialogUtils.showError(fragment.getActivity(), true, null);
        }else{
            Toast.makeText(fragment.requireContext(), AppUtils.getResourceStringOrDefault(R.string.logFileNotExist),Toast.LENGTH_SHORT).show();
            // Hides the entry, resets the summary and writes "null" to lastErrorLog in the
            // BrownMusic preferences, so later reads also find no log.
            fragment.logPreference.setVisible(false);
            fragment.logPreference.setSummary("null");
            SharedPreferences sharedPreferences = fragment.getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("lastErrorLog", "null");
            editor.apply();
        }
        return false;
    }
}
