/*
 * Opens ManageSpaceActivity from the tools screen when the preference is clicked.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.ManageSpaceActivity;

public final class ManageSpaceClickListener implements Preference.OnPreferenceClickListener {
    public final ToolsFragment fragment;

    public ManageSpaceClickListener(ToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getContext(), ManageSpaceActivity.class));
        // Returning true marks the click as handled, so no default preference action runs after
        // the activity is launched.
        return true;
    }
}
