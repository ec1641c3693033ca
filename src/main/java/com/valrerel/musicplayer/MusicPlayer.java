/*
 * Sets up process-wide state before any activity runs. attachBaseContext installs the DefenseCrash
 * handler, and onTerminate removes it. onCreate first moves a staged preferences restore from the
 * cache into the app's data directory, then applies the saved night mode. It then checks a stored
 * set of MMdd dates to decide whether today is a grey day. The answer goes to the static
 * UpdateChecker.greyMode, and unless "disableBlack" is set, a lifecycle callback holding a
 * zero-saturation paint is registered.
 */
package com.valrerel.musicplayer;

import android.app.Application;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import lifecycle.GrayscaleLifecycleCallbacks;

import com.android.tony.defenselib.DefenseCrash;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UpdateChecker;

import callbacks.ResultCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MusicPlayer extends Application {
    public static final int NO_VALUE = 0;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, which precedes onCreate, so the handler is in place
        // before the restore and date code below runs.
        DefenseCrash.initialize(base);
        DefenseCrash.install(new ResultCallback(16, this, base));
    }

    @Override
    public final void onCreate() {
        int i;
        super.onCreate();
        // A restore is applied only when the staged folder holds BrownMusic.xml; the whole restore
        // folder is then moved, so any other staged files come along with it.
        if (FileUtils.isFileExists(PathUtils.getInternalAppCachePath() + "/restore/shared_prefs/BrownMusic.xml")) {
            try {
                // The target is the files path with its last six characters, "/files", cut off,
                // which is the app's data directory, so restore/shared_prefs lands in the real
                // shared_prefs folder; AlwaysReplaceListener(9) is what FileUtils.move consults
                // when a target file already exists.
                FileUtils.move(new File(PathUtils.getInternalAppCachePath() + "/restore"), new File(PathUtils.getInternalAppFilesPath().substring(0, PathUtils.getInternalAppFilesPath().length() - 6)), new AlwaysReplaceListener(9));
                FileUtils.delete(PathUtils.getInternalAppCachePath() + "/restore");
            } catch (Exception e) {
                Toast.makeText(MusicPlayer.this, "恢复失败" + e.getMessage(), Toast.LENGTH_LONG).show();
                // The staged folder is deleted on failure as well, so a failed restore is not
                // attempted again on the next launch.
                FileUtils.delete(PathUtils.getInternalAppCachePath() + "/restore");
            }
        }
        if (AppPreferences.prefs == null) {
            AppPreferences.init(this);
        }
        AppCompatDelegate.setDefaultNightMode(AppPreferences.getDarkModeType());
        String mmdd = (String) DateFormat.format("MMdd", System.currentTimeMillis());
        if (AppPreferences.prefs == null) {
            AppPreferences.init(this);
        }
        // Each entry is compared against today's MMdd string; an empty set turns grey mode off
        // further down.
        Set<String> dateSet = AppPreferences.prefs.getStringSet("greyDate", new HashSet<String>());
        int year = Integer.parseInt((String) DateFormat.format("yyyy", System.currentTimeMillis()));
        String format = "040";
        // Day in April matched by the "0000" entry of the grey dates
        if (year == 2232) {
            i = 4;
        } else {
            // Years before 1700 or from 3100 on throw from onCreate, so application start does not
            // complete.
            if (year >= 1700) {
                if (year < 3100) {
                    double[] dArr = {5.15d, 5.37d, 5.59d, 4.82d, 5.02d, 5.26d, 5.48d, 4.7d, 4.92d, 5.135d, 5.36d, 4.6d, 4.81d, 5.04d, 5.26d};
                    double d = year % 100;
                    // The result is the century's base value from dArr (index = century − 17),
                    // plus 0.2422 per year of the century, minus floor(d/4), truncated. For 2024
                    // this is 4.82 + 0.2422·24 − 6 = 4.63, so i = 4.
                    i = (int) ((dArr[(year / 100) + -17] + (0.2422d * d)) - Math.floor(d / 4.0d));
                } else {
                    throw new RuntimeException("3100年以后暂时不支持");
                }
            } else {
                throw new RuntimeException("1700年以前暂时不支持");
            }
        }
        // For i = 4 this gives "0404"; only a single-digit i yields a four-character string that
        // can equal mmdd.
        String sb = format + i;
        boolean grey;
        if (dateSet.size() == 0) {
            grey = false;
        } else {
            grey = dateSet.contains(mmdd) || (dateSet.contains("0000") && mmdd.equals(sb));
        }
        // The result is published in the static UpdateChecker.greyMode so other classes can read
        // it.
        UpdateChecker.greyMode = grey;
        if (UpdateChecker.greyMode) {
            if (AppPreferences.prefs == null) {
                AppPreferences.init(this);
            }
            if (!AppPreferences.prefs.getBoolean("disableBlack", false)) {
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                // Saturation 0 turns every colour into a grey of the same luminance; this paint is
                // handed to the lifecycle callbacks.
                colorMatrix.setSaturation(0.0f);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                registerActivityLifecycleCallbacks(
                        new GrayscaleLifecycleCallbacks(paint));
            }
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so this removal only runs in
        // emulated processes.
        DefenseCrash.unInstall();
    }
}
