/*
 * Preference click listener that starts SettingsActivity with the integer extra settingId = 2;
 * returning false leaves the click unconsumed, so the preference's default click handling still
 * runs.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.SettingsActivity;

public final class OptionSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final OptionFragment fragment;

    public OptionSettingsClickListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getContext(), SettingsActivity.class);
        intent.putExtra("settingId", 2);
        fragment.startActivity(intent);
        return false;
    }
}
