/*
 * Starts or stops the app's web server through MainActivity.instance when the switch changes, and
 * shows on the preference's summary either a starting status or any error message that comes up.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;

import app.util.AppUtils;

public final class WebServerToggleListener implements Preference.OnPreferenceChangeListener {
    public final ToolsFragment fragment;

    public WebServerToggleListener(ToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference p1, Object o1) {
        try {
            // A null value would fail this unboxing, and the catch below would then report it like
            // any other error.
            if ((Boolean) o1) {
                MainActivity.instance.setWebServerEnabled(true);
                this.fragment.webServerPref.setSummary(R.string.webserver_oning_summary);
            }
            else {
                // Turning the server off leaves the summary as it is.
                MainActivity.instance.setWebServerEnabled(false);
            }
        }
        catch (Exception e) {
            // "%s" in the error text is replaced with the exception message, or with "null" when
            // the exception has no message.
            this.fragment.webServerPref.setSummary(AppUtils.getResourceStringOrDefault(R.string.webserver_error_summary)
                    .replace("%s", e.getMessage() != null ? e.getMessage() : "null"));
        }
        // Returning false stops the preference from storing the new value, so the switch's saved
        // state is not updated by this change.
        return false;
    }
}
