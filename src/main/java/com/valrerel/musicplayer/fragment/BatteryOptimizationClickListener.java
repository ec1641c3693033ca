/*
 * When the app is already exempt from battery optimizations, a click tries the
 * manufacturer-specific screens listed in PermissionUtils.systemSelfStartApps. Otherwise it asks
 * the system for the exemption. The exemption check decides which branch runs, and both branches
 * catch launch failures, so the click never throws out of the preference.
 */
package com.valrerel.musicplayer.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.PermissionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the settings fragment only to borrow its Context for the power service, the package name
 * and activity launches.
 */
public final class BatteryOptimizationClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public BatteryOptimizationClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        boolean ignoring;
        Context context = fragment.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt, so the exemption request is shown instead.
        if (powerManager == null) {
            ignoring = false;
        } else {
            ignoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }

        if (ignoring == true) {
            Log.e("Util", "******************当前手机型号为：" + Build.MANUFACTURER);
            Map<String, List<String>> handleSystemInfoMap = PermissionUtils.systemSelfStartApps;
            Set<Map.Entry<String, List<String>>> entrySet = handleSystemInfoMap.entrySet();
            // Every map entry is scanned, but only keys equal to Build.MANUFACTURER ignoring case
            // act on it; a key written in lower case matches the same name reported in upper case.
            for (Map.Entry<String, List<String>> entry : entrySet) {
                String systemInfoKey = entry.getKey();
                List<String> systemInfoValue = entry.getValue();
                if (Build.MANUFACTURER.equalsIgnoreCase(systemInfoKey)) {
                    // Entries are tried in list order, and the inner break stops after the first
                    // one that starts; a failing entry is printed and the next one is tried.
                    for (String action : systemInfoValue) {
                        try {
                            Intent intent;
                            // A slash marks a flattened package/class component name, opened
                            // directly as an explicit activity; anything else is taken as a
                            // package name and opened through its launcher intent.
                            if (action.contains("/")) {
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ComponentName componentName = ComponentName.unflattenFromString(action);
                                intent.setComponent(componentName);
                            } else {
                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher entry, so startActivity throws and the catch moves on
                                // to the next entry.
                                intent = context.getPackageManager().getLaunchIntentForPackage(action);
                            }
                            context.startActivity(intent);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Ask the system to exempt this app from battery optimizations
            try {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                com.blankj.utilcode.util.ActivityUtils.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the click unconsumed, so the preference's own click handling
        // still runs.
        return false;
    }
}
