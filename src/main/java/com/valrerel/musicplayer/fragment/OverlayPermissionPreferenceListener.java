/*
 * Ties a switch preference to the draw-over-other-apps permission, launching the system overlay
 * settings page for this app when the permission is missing.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.PermissionUtils;

public final class OverlayPermissionPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment settingsFragment;

    public OverlayPermissionPreferenceListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        boolean granted = true;
        SettingsFragment settingsFragment = this.settingsFragment;
        // Turning on is accepted at once if overlays are already allowed. Otherwise the settings
        // page is launched through overlayPermissionLauncher and the change is refused for now.
        if (obj == Boolean.TRUE) {
            Context context = settingsFragment.getContext();
            ActivityResultLauncher overlayLauncher = settingsFragment.overlayPermissionLauncher;
            if (!PermissionUtils.canDrawOverlays(context)) {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                // The package: Uri points the settings screen at this app rather than at the list
                // of all apps.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                overlayLauncher.launch(intent);
                granted = false;
            }
            return granted;
        }
        // Turning off is accepted only when the permission is no longer held.
        return !PermissionUtils.canDrawOverlays(settingsFragment.getContext());
    }
}
