package com.valrerel.musicplayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.PermissionUtils;

/**
 * The lyric window broadcasts (<package>.OPEN_LYRIC, CLOSE_LYRIC, NORMAL_LYRIC, BULLET_LYRIC,
 * LOCK_LYRIC, UNLOCK_LYRIC, SETTING_LYRIC), sent by the tools settings, the windows and the bullet
 * lyric notification. It starts and stops the desktop lyric (LanriViaService) or the bullet lyric
 * (BulletLyricService, when useBulletLyric is set) and passes lock and settings on to the desktop
 * lyric. Registered, not exported, by MusicService for as long as it runs.
 */
public final class LyricWindowReceiver extends BroadcastReceiver {
    /**
     * Suffixes only; register() prefixes each with the package name and a dot, and onReceive
     * strips that prefix again.
     */
    public static final String[] ACTIONS = {"OPEN_LYRIC", "CLOSE_LYRIC", "NORMAL_LYRIC", "BULLET_LYRIC",
            "LOCK_LYRIC", "UNLOCK_LYRIC", "SETTING_LYRIC"};

    public static LyricWindowReceiver register(Context context) {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(context.getPackageName() + "." + action);
        }
        LyricWindowReceiver receiver = new LyricWindowReceiver();
        // Not exported, so only this app can deliver these actions; MusicService unregisters it in
        // onDestroy.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    // Opens the chosen lyric window when the lyric is switched on and overlays are allowed.
    public static void showLyricWindow(Context context) {
        // OPEN_LYRIC has already saved showLyric as true, so without overlay permission the
        // setting stays on while no window opens.
        if (!AppPreferences.isShowLyric() || !PermissionUtils.canDrawOverlays(context)) return;
        context.startService(new Intent(context, AppPreferences.isBulletLyricDisabled() ? LanriViaService.class : BulletLyricService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Removes "<package>." so the switch sees the bare action; the filter only admits actions
        // carrying that prefix.
        String action = intent.getAction().substring(context.getPackageName().length() + 1);
        switch (action) {
            case "OPEN_LYRIC":
                AppPreferences.setShowLyric(true);
                showLyricWindow(context);
                break;
            case "CLOSE_LYRIC":
                AppPreferences.setShowLyric(false);
                context.stopService(new Intent(context, LanriViaService.class));
                context.stopService(new Intent(context, BulletLyricService.class));
                break;
            case "NORMAL_LYRIC":
            case "BULLET_LYRIC":
                boolean bullet = action.equals("BULLET_LYRIC");
                AppPreferences.prefsEditor.putBoolean("useBulletLyric", bullet).apply();
                // Stops the window of the other mode first. If the lyric is switched off, only the
                // mode is saved.
                context.stopService(new Intent(context, bullet ? LanriViaService.class : BulletLyricService.class));
                showLyricWindow(context);
                break;
            default:
                // LOCK_LYRIC, UNLOCK_LYRIC: the lock is kept for the next window as well.
                if (!action.equals("SETTING_LYRIC")) {
                    AppPreferences.prefsEditor.putBoolean("deskLyricLock", action.equals("LOCK_LYRIC")).apply();
                }
                // Lock and settings only concern the desktop lyric. The full prefixed action is
                // passed on as the service intent's action.
                if (AppPreferences.isShowLyric() && AppPreferences.isBulletLyricDisabled() && PermissionUtils.canDrawOverlays(context)) {
                    context.startService(new Intent(context, LanriViaService.class).setAction(intent.getAction()));
                }
                break;
        }
    }
}
