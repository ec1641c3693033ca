/*
 * Opens SettingsActivity with settingId 0 when its preference is clicked. It differs from
 * OpenSettingsListener only in that extra, which is 1 there, and it returns false.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.SettingsActivity;

public final class OpenSecondarySettingsListener implements Preference.OnPreferenceClickListener {
    public final OptionFragment fragment;

    public OpenSecondarySettingsListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getContext(), SettingsActivity.class);
        intent.putExtra("settingId", 0);
        fragment.startActivity(intent);
        return false;
    }
}
