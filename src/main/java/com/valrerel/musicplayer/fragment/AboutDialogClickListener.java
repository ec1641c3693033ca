/*
 * Handles a click on an About preference by asking UpdateChecker to check for an update, with the
 * fragment's context, true, and an ErrorMsgHolder built from 14 and this listener.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import app.core.ErrorMsgHolder;

import com.valrerel.musicplayer.utils.UpdateChecker;

public final class AboutDialogClickListener implements Preference.OnPreferenceClickListener {
    public final AboutFragment aboutFragment;

    public AboutDialogClickListener(AboutFragment aboutFragment) {
        this.aboutFragment = aboutFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        UpdateChecker.checkUpdate(this.aboutFragment.getContext(), true, new ErrorMsgHolder(14, this));
        // Returning false marks the click as not handled here, so the preference's own click
        // handling still runs.
        return false;
    }
}
