/*
 * Opens the support page named in the server configuration when the preference is clicked, passing
 * the fragment's context to DialogUtils.openUrl.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class AboutSupportClickListener implements Preference.OnPreferenceClickListener {
    public final AboutFragment fragment;

    public AboutSupportClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        DialogUtils.openUrl(fragment.getContext(), AppPreferences.getServerConfig().supportUrl,  true);
        // Returning false leaves the click unconsumed, so the preference's default click handling
        // can still run.
        return false;
    }
}
