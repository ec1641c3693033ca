/*
 * Passes the sniff test URL from the debug screen, trimmed of surrounding whitespace, to
 * AuthHelper.copyText, and returns false so the click is not reported as handled.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import auth.AuthHelper;

public final class DebugCopyClickListener implements Preference.OnPreferenceClickListener {
    public final DebugFragment fragment;

    public DebugCopyClickListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AuthHelper.copyText(fragment.getContext(), fragment.sniffTestUrlPreference.getText().trim());
        return false;
    }
}
