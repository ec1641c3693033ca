/*
 * Shows the second audio-focus policy preference only while the watched switch is on, following
 * each new value as it changes.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

public final class ToolsVisibilityChangeListener implements Preference.OnPreferenceChangeListener {
    public final ToolsFragment fragment;

    public ToolsVisibilityChangeListener(ToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        boolean enabled = ((Boolean) o).booleanValue();
        fragment.audioFocusPolicy2Pref.setVisible(enabled);
        // Returning true lets the new value be saved.
        return true;
    }
}
