/*
 * Opens TaskActivity from the options screen when its preference is clicked.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.TaskActivity;

//taskLaunch
public final class OptionTaskLaunchListener implements Preference.OnPreferenceClickListener {
    public final OptionFragment fragment;

    public OptionTaskLaunchListener(OptionFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.fragment.startActivity(new Intent(this.fragment.getContext(), TaskActivity.class));
        // False leaves the click unconsumed, so the preference's default handling still runs after
        // the activity is started.
        return false;
    }
}
