/*
 * Handles a click on an About preference by asking UpdateChecker to show the change log, with the
 * fragment's context and true.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.UpdateChecker;

public final class AboutLinkClickListener implements Preference.OnPreferenceClickListener {
    public final AboutFragment aboutFragment;

    public AboutLinkClickListener(AboutFragment aboutFragment) {
        this.aboutFragment = aboutFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        UpdateChecker.showChangeLog(this.aboutFragment.getContext(), true);
        // Returning false leaves the click to the preference's default handling.
        return false;
    }
}
