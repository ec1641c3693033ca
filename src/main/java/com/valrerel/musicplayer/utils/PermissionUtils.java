/*
 * Static permission helpers plus a lookup table of device makers' auto-start settings screens.
 * Runtime permissions are checked through ContextCompat, with an optional request through an
 * ActivityResultLauncher. Overlay permission is read from AppOpsManager instead. The class is
 * abstract, holds only static members and exposes a shared PermissionHelper instance.
 */
package com.valrerel.musicplayer.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PermissionUtils {

    public final static PermissionHelper instance = new PermissionHelper();

    /**
     * Makers' auto-start screens, by Build.MANUFACTURER (compared without case): "package/class"
     * components, or plain package names to launch. The first entry that starts is used.
     */
    public final static Map<String, List<String>> systemSelfStartApps = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so iteration follows the order below. Within each
        // list, activity components come before bare package names, and a form like pkg/.Cls names
        // a class relative to its package.
        systemSelfStartApps.put("Xiaomi", Arrays.asList(
                "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
                "com.miui.securitycenter"));
        systemSelfStartApps.put("Huawei", Arrays.asList(
                "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
                "com.huawei.systemmanager/.optimize.bootstart.BootStartActivity",
                "com.huawei.systemmanager"));
        systemSelfStartApps.put("HONOR", Arrays.asList(
                "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
                "com.hihonor.systemmanager",
                "com.huawei.systemmanager"));
        systemSelfStartApps.put("OPPO", Arrays.asList(
                "com.coloros.safecenter/.startupapp.StartupAppListActivity",
                "com.coloros.safecenter/.permission.startup.StartupAppListActivity",
                "com.oppo.safe/.permission.startup.StartupAppListActivity",
                "com.coloros.safecenter"));
        systemSelfStartApps.put("vivo", Arrays.asList(
                "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity",
                "com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity",
                "com.iqoo.secure"));
        systemSelfStartApps.put("Meizu", Arrays.asList(
                "com.meizu.safe/.permission.SmartBGActivity",
                "com.meizu.safe"));
        systemSelfStartApps.put("samsung", Arrays.asList(
                "com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity",
                "com.samsung.android.sm_cn",
                "com.samsung.android.lool"));
        systemSelfStartApps.put("Letv", Arrays.asList(
                "com.letv.android.letvsafe/.AutobootManageActivity",
                "com.letv.android.letvsafe"));
        systemSelfStartApps.put("smartisan", Arrays.asList(
                "com.smartisanos.security/.invokeHistory.InvokeHistoryActivity",
                "com.smartisanos.security"));
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it launches the system
     * request and returns false, and the user's answer arrives later in the launcher's callback,
     * not in this return value.
     */
    public static boolean requestPermission(Context context, String permission, ActivityResultLauncher<String> launcher) {
        if (ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            launcher.launch(permission);
        }
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // A missing AppOpsManager is treated as not allowed.
        if (appOps == null) return false;
        int mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                android.os.Process.myUid(),
                context.getPackageName()
        );
        // Only MODE_ALLOWED counts. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all yield false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * This is a pure check that never triggers a request, unlike requestPermission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }
}
