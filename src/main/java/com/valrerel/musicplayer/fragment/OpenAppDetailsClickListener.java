/*
 * Opens this app's page in the system app-details settings screen and routes the launch through
 * the settings fragment's result launcher.
 */
package com.valrerel.musicplayer.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

public final class OpenAppDetailsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public OpenAppDetailsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent _intent = new Intent("/");
        // The explicit component plus a package: URI holding this app's package name picks the
        // page; the "/" action given to the constructor is replaced by VIEW before launch.
        ComponentName cn = new ComponentName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
        _intent.setComponent(cn);
        _intent.setAction("android.intent.action.VIEW");
        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _intent.setData(Uri.parse("package:"+ fragment.getContext().getPackageName()));
        // Launching through settingsLauncher sends the result back to SettingsFragment; returning
        // true marks the click as handled.
        fragment.settingsLauncher.launch(_intent);
        return true;
    }
}
