/*
 * Opens TaskActivity from the settings screen when its entry is clicked. It builds the intent from
 * the fragment's context and returns false so the click is not consumed here.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.TaskActivity;

public final class OpenTaskPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public OpenTaskPreferenceClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.fragment;
        Intent intent = new Intent(settingsFragment.getContext(), TaskActivity.class);
        settingsFragment.startActivity(intent);
        return false;
    }
}
