/*
 * Reveals the preference keyed "compatibility" and hides the preference that revealed it.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

public final class ToolsCompatClickListener implements Preference.OnPreferenceClickListener {
    public final ToolsFragment fragment;

    public ToolsCompatClickListener(ToolsFragment toolsFragment) {
        this.fragment = toolsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ToolsFragment toolsFragment = this.fragment;
        // If findPreference finds no such key, it returns null and the resulting exception is
        // caught, so the click does nothing. Both paths return false, leaving default handling in
        // place.
        try {
            toolsFragment.findPreference("compatibility").setVisible(true);
            toolsFragment.showCompatibilityPref.setVisible(false);
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

}
