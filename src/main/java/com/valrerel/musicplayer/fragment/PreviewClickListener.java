/*
 * Opens SplashActivity in preview mode so the user can see the custom splash settings without
 * restarting the app.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.SplashActivity;

public final class PreviewClickListener implements Preference.OnPreferenceClickListener {
    public final CustomFragment fragment;

    public PreviewClickListener(CustomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final var intent = new Intent(fragment.getActivity(), SplashActivity.class);
        // The "preview" extra tells SplashActivity that it was launched for a preview.
        intent.putExtra("preview", true);
        fragment.startActivity(intent);
        // Returning false leaves the click unconsumed once the activity has been started.
        return false;
    }
}
