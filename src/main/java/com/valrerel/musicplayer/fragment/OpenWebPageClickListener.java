/*
 * Opens WebviewActivity when an About preference is clicked, passing the integer 2 under the "fun"
 * extra.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.WebviewActivity;

public final class OpenWebPageClickListener implements Preference.OnPreferenceClickListener {
    public OpenWebPageClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }
    public final AboutFragment fragment;
    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        Intent intent = new Intent(fragment.getContext(), WebviewActivity.class);
        intent.putExtra("fun", 2);
        fragment.startActivity(intent);
        // Returning false leaves the click unconsumed for the preference's default handling.
        return false;
    }
}
