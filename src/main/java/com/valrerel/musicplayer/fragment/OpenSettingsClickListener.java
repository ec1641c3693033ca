/*
 * Opens SettingsActivity from the tools screen and passes an int extra settingId of 4. Returning
 * false leaves the preference's default click handling in place.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.SettingsActivity;

public final class OpenSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final ToolsFragment fragment;

    public OpenSettingsClickListener(ToolsFragment toolsFragment) {
        this.fragment = toolsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.fragment.getContext(), SettingsActivity.class);
        intent.putExtra("settingId", 4);
        this.fragment.startActivity(intent);
        return false;
    }
}
