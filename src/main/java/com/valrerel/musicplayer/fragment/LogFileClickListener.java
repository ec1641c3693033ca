/*
 * Opens the last error log when its preference is clicked. If the summary names a file that exists
 * under the external cache's log folder, an error dialog is shown. Otherwise a toast reports that
 * the file is missing, and both the summary and the stored lastErrorLog value are reset to the
 * text "null".
 */
package com.valrerel.musicplayer.fragment;

import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.ErrorDialogUtils;

public final class LogFileClickListener implements Preference.OnPreferenceClickListener {
    public final DebugFragment debugFragment;

    public LogFileClickListener(DebugFragment debugFragment) {
        this.debugFragment = debugFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        DebugFragment debugFragment = this.debugFragment;
        // The text "null" marks that no log is recorded, so a null or "null" summary makes the
        // click do nothing.
        if (debugFragment.lastErrorLogPreference.getSummary() != null && !debugFragment.lastErrorLogPreference.getSummary().equals("null")) {
            if (com.blankj.utilcode.util.FileUtils.isFileExists(debugFragment.requireContext().getExternalCacheDir() + "/log/" + debugFragment.lastErrorLogPreference.getSummary())) {
                ErrorDialogUtils.showError(debugFragment.getActivity(), true, null);
            } else {
                Toast.makeText(debugFragment.requireContext(), R.string.logFileNotExist, Toast.LENGTH_SHORT).show();
                debugFragment.lastErrorLogPreference.setSummary("null");
                // The same marker is written to the BrownMusic preferences under lastErrorLog, so
                // the stored value matches the summary shown.
                SharedPreferences.Editor editor = debugFragment.getContext().getSharedPreferences("BrownMusic", 0).edit();
                editor.putString("lastErrorLog", "null");
                editor.apply();
            }
        }
        return false;
    }
}
