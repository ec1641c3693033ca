/*
 * Turns the chosen night-mode setting into an app-wide AppCompat night mode whenever the
 * preference changes.
 */
package com.valrerel.musicplayer.fragment;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

public final class NightModeChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int night_mode;
        // Values arrive as strings: "1" forces dark, "2" forces light, and "0" or any other string
        // follows the system setting.
        switch ((String)newValue){
            case "0":
                night_mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
            case "1":
                night_mode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case "2":
                night_mode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            default:
                night_mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }
        // This applies to every AppCompat activity, which may be recreated; returning true keeps
        // the new value.
        AppCompatDelegate.setDefaultNightMode(night_mode);
        return true;
    }
}
