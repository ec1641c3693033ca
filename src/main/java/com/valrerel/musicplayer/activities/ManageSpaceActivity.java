/*
 * Shows how much storage each kind of app data uses and lets the user pick what to clear. onCreate
 * measures the folders into sizeMap first and only then builds the views, because initViews reads
 * every key of the map. Each size goes to its TextView, and the clean button gets
 * ActionClickListener mode 1. The "all settings" and "all cache" boxes get CheckedChangeListeners;
 * both listener types are given this activity, whose check-box fields are public.
 */
package com.valrerel.musicplayer.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import app.listeners.ActionClickListener;
import app.listeners.CheckedChangeListener;
import app.util.AppUtils;
import app.util.CryptoUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;

import java.io.File;
import java.util.HashMap;

public class ManageSpaceActivity extends AppCompatActivity {
    public final static int NO_REQUEST = 0;
    /**
     * A raw map from a category key ("log", "apk", "all", "image", "lrc", "audio", "setting") to
     * the size string returned by FileUtils.getSize.
     */
    public HashMap sizeMap;
    public TextView settingSizeView;
    public TextView lyricSizeView;
    public TextView imageSizeView;
    public TextView allCacheSizeView;
    public TextView apkSizeView;
    public TextView audioSizeView;
    public TextView logSizeView;
    public CheckBox userInfoCheckBox;
    public CheckBox allSonglistCheckBox;
    public CheckBox allSettingDataCheckBox;
    public CheckBox lyricCacheCheckBox;
    public CheckBox imageCacheCheckBox;
    public CheckBox allCacheCheckBox;
    public CheckBox apkCacheCheckBox;
    public CheckBox audioCacheCheckBox;
    public CheckBox logCacheCheckBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(ManageSpaceActivity.this);
        super.onCreate(savedInstanceState);
        // The theme is applied only when themeEnabled is set, while the status-bar text colour is
        // applied in every case.
        if (AppPreferences.themeEnabled) {
            AppUtils.applyTheme(ManageSpaceActivity.this);
        }
        AppUtils.applyStatusBarTextColor(ManageSpaceActivity.this);
        setContentView(R.layout.activity_space_manager);
        initSizeMap();
        initViews();
    }

    public final void initSizeMap() {
        sizeMap = new HashMap();
        // The log, apk and all entries come from the external cache path; "all" measures the whole
        // cache folder, so its figure already includes log and apk.
        sizeMap.put("log", FileUtils.getSize(PathUtils.getExternalAppCachePath() + "/log/"));
        sizeMap.put("apk", FileUtils.getSize(PathUtils.getExternalAppCachePath() + "/apk/"));
        sizeMap.put("all", FileUtils.getSize(PathUtils.getExternalAppCachePath() + "/"));
        // The image, lrc and audio entries live under AppPreferences.getCacheFolder(), not under
        // the external cache path used above.
        sizeMap.put("image", FileUtils.getSize(AppPreferences.getCacheFolder() + "/image/"));
        sizeMap.put("lrc", FileUtils.getSize(AppPreferences.getCacheFolder() + "/lrc/"));
        sizeMap.put("audio", FileUtils.getSize(AppPreferences.getCacheFolder() + "/audio/"));
        File privateDir = AppPreferences.appContext.getDataDir();
        // Settings are measured as the shared_prefs folder inside the data directory; a null data
        // directory leaves the path as "/shared_prefs/".
        String settingPath = (privateDir == null ? "":privateDir.getAbsolutePath())+ "/shared_prefs/";
        sizeMap.put("setting", FileUtils.getSize(settingPath));

    }

    public final void initViews() {
        settingSizeView = (TextView) findViewById(R.id.settingSize);
        audioSizeView = (TextView) findViewById(R.id.audioSize);
        lyricSizeView = (TextView) findViewById(R.id.lyricSize);
        imageSizeView = (TextView) findViewById(R.id.imageSize);
        apkSizeView = (TextView) findViewById(R.id.apkSize);
        allCacheSizeView = (TextView) findViewById(R.id.allCacheSize);
        logSizeView = (TextView) findViewById(R.id.logSize);

        userInfoCheckBox = (CheckBox) findViewById(R.id.userInfo);
        allSonglistCheckBox = (CheckBox) findViewById(R.id.allSonglist);
        allSettingDataCheckBox = (CheckBox) findViewById(R.id.allSettingData);
        audioCacheCheckBox = (CheckBox) findViewById(R.id.audioCache);
        lyricCacheCheckBox = (CheckBox) findViewById(R.id.lyricCache);
        imageCacheCheckBox = (CheckBox) findViewById(R.id.imageCache);
        apkCacheCheckBox = (CheckBox) findViewById(R.id.apkCache);
        allCacheCheckBox = (CheckBox) findViewById(R.id.allCache);
        logCacheCheckBox = (CheckBox) findViewById(R.id.logCache);
        // An empty size string, which FileUtils.getSize returns for a missing or unreadable folder, is shown
        // as "0.00B".
        settingSizeView.setText(sizeMap.get("setting").equals("") ? "0.00B" : (CharSequence) sizeMap.get("setting"));
        // Each lookup assumes initSizeMap stored that key as a String: a missing key returns null,
        // and calling .equals on it would throw.
        lyricSizeView.setText(sizeMap.get("lrc").equals("") ? "0.00B" : (CharSequence) sizeMap.get("lrc"));
        imageSizeView.setText(sizeMap.get("image").equals("") ? "0.00B" : (CharSequence) sizeMap.get("image"));
        allCacheSizeView.setText(sizeMap.get("all").equals("") ? "0.00B" : (CharSequence) sizeMap.get("all"));
        apkSizeView.setText(sizeMap.get("apk").equals("") ? "0.00B" : (CharSequence) sizeMap.get("apk"));
        audioSizeView.setText(sizeMap.get("audio").equals("") ? "0.00B" : (CharSequence) sizeMap.get("audio"));
        logSizeView.setText(sizeMap.get("log").equals("") ? "0.00B" : (CharSequence) sizeMap.get("log"));
        findViewById(R.id.cleanChosen).setOnClickListener(new ActionClickListener(1, this));
        // CheckedChangeListener takes the activity and an index: 0 for the all-settings box and 1
        // for the all-cache box.
        allSettingDataCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        allCacheCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
    }

}
