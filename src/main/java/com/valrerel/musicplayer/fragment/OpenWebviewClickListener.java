/*
 * Starts WebviewActivity from the about screen, passing the integer extra "fun" with the value 1.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.WebviewActivity;

public final class OpenWebviewClickListener implements Preference.OnPreferenceClickListener {
    public final AboutFragment fragment;

    public OpenWebviewClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intentAbout = new Intent(fragment.getContext(), WebviewActivity.class);
        intentAbout.putExtra("fun", 1);
        // The activity is started through the fragment; returning false leaves the click
        // unconsumed.
        fragment.startActivity(intentAbout);
        return false;
    }
}
