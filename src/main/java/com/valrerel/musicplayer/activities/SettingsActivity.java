/*
 * A single activity hosts each settings page. The int extra "settingId" selects which fragment
 * fills the container and which title the tab text shows. onResume reserves space for a visible
 * navigation bar, and onStart posts a PostedTask.
 */
package com.valrerel.musicplayer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import com.blankj.utilcode.util.BarUtils;

import com.valrerel.musicplayer.fragment.PostedTask;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.BackupFragment;
import com.valrerel.musicplayer.fragment.CustomFragment;
import com.valrerel.musicplayer.fragment.DebugFragment;
import com.valrerel.musicplayer.fragment.SettingsFragment;
import com.valrerel.musicplayer.fragment.ToolsFragment;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(SettingsActivity.this);
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(SettingsActivity.this);
        AppUtils.applyStatusBarTextColor(SettingsActivity.this);
        setContentView(R.layout.activity_settings);
        final TextView textView = findViewById(R.id.tabText);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        if (getIntent() != null) {
            // 1 selects debug, 2 custom, 3 tools and 4 backup; any other value, including the
            // default 0 when the extra is absent, shows the main settings.
            switch (getIntent().getIntExtra("settingId", 0)) {
                case 2:
                    textView.setText(R.string.title_diy);
                    beginTransaction.replace(R.id.fragment_container, new CustomFragment());
                    break;
                case 1:
                    textView.setText(R.string.title_debug);
                    beginTransaction.replace(R.id.fragment_container, new DebugFragment());
                    break;
                case 3:
                    textView.setText(R.string.title_tools);
                    beginTransaction.replace(R.id.fragment_container, new ToolsFragment());
                    break;
                case 4:
                    textView.setText(R.string.backup);
                    beginTransaction.replace(R.id.fragment_container, new BackupFragment());
                    break;
                default:
                    textView.setText(R.string.title_settings);
                    beginTransaction.replace(R.id.fragment_container, new SettingsFragment());
                    break;
            }
        } else {
            // With no intent the main settings fragment is still shown, but the tab text keeps
            // whatever the layout gives it.
            beginTransaction.replace(R.id.fragment_container, new SettingsFragment());
        }
        // One commit after the switch applies whichever replace was chosen.
        beginTransaction.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // navLayout's minimum height is raised to the navigation bar's height only when the bar is
        // visible, which keeps the bottom of the page clear of it.
        if (BarUtils.isNavBarVisible(SettingsActivity.this)) {
            findViewById(R.id.navLayout).setMinimumHeight(
                    BarUtils.getNavBarHeight()
            );
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // As in AboutActivity, the PostedTask runs just after onStart, here in mode 4.
        new Handler().postDelayed(
                new PostedTask(4, SettingsActivity.this)
                , 1L);
    }
}
