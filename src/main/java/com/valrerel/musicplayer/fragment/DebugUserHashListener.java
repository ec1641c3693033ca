/*
 * Builds an unsigned user-data JSON template from a typed user hash and puts it into the new-user
 * debug preference. The template has join set to now, level 3 and an empty sign. The typed hash
 * itself is not saved, because the listener returns false.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

public final class DebugUserHashListener implements Preference.OnPreferenceChangeListener {
    public final DebugFragment fragment;

    public DebugUserHashListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            // expiry is ten years after the join time
            fragment.newUserPreference.setText("{\"userHash\":\"" + ((String) newValue).trim() + "\",\"join\":\"" + System.currentTimeMillis() + "\",\"expired\":\"" + (System.currentTimeMillis() + 315576000000L) + "\",\"level\":3,\"sign\":\"\"}");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
