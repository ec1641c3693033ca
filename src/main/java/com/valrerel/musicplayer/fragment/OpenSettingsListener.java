/*
 * Opens SettingsActivity with settingId 1 when its preference is clicked. SettingsActivity uses
 * this extra to tell it apart from the settingId 0 screen.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.SettingsActivity;

public final class OpenSettingsListener implements Preference.OnPreferenceClickListener {
    public final OptionFragment fragment;

    public OpenSettingsListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getContext(), SettingsActivity.class);
        intent.putExtra("settingId", 1);
        fragment.startActivity(intent);
        return false;
    }
}
