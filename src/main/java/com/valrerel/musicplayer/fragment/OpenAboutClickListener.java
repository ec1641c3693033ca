/*
 * Opens AboutActivity from the options screen when its preference is clicked, using the fragment's
 * context. It returns false so the click is not reported as handled.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.AboutActivity;

public final class OpenAboutClickListener implements Preference.OnPreferenceClickListener {
    public final OptionFragment fragment;

    public OpenAboutClickListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context context = fragment.getContext();
        Intent intent = new Intent(context, AboutActivity.class);
        fragment.startActivity(intent);
        return false;
    }
}
