/*
 * Builds the About screen. It places AboutFragment in the fragment container, fills the version
 * and build-time labels, and binds the change-log, open-source and image views to their click
 * listeners. onResume sizes the bottom navigation spacer, and onStart posts a PostedTask in mode
 * 2.
 */
package com.valrerel.musicplayer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.ActionClickListener;
import app.listeners.ChangeLogClickListener;
import app.listeners.LicenseClickListener;
import app.util.AppUtils;

import com.blankj.utilcode.util.BarUtils;

import com.valrerel.musicplayer.fragment.PostedTask;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.AboutFragment;

public class AboutActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The AndroidX splash-screen API requires installSplashScreen to be called before
        // super.onCreate; the theme is then applied before setContentView so the layout inflates
        // with it.
        SplashScreen.installSplashScreen(AboutActivity.this);
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(AboutActivity.this);
        AppUtils.applyStatusBarTextColor(AboutActivity.this);
        setContentView(R.layout.activity_about);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.replace(R.id.fragment_container, new AboutFragment());
        beginTransaction.commit();
        ((TextView) findViewById(R.id.versionName)).setText("Version 4.2.6 (275)");
        ((TextView) findViewById(R.id.buildTime)).setText(getString(R.string.buildTime) + "2024-08-05 01:40:40 GMT+08:00");
        findViewById(R.id.changeLog).setOnClickListener(new ChangeLogClickListener(AboutActivity.this));
        findViewById(R.id.openSource).setOnClickListener(new LicenseClickListener(AboutActivity.this));
        findViewById(R.id.imageView).setOnClickListener(new ActionClickListener(0, AboutActivity.this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When a navigation bar is shown, navLayout gets at least the bar's height so the bar does
        // not cover the bottom of the content; otherwise the minimum height is left as it is.
        if (BarUtils.isNavBarVisible(AboutActivity.this)) {
            findViewById(R.id.navLayout).setMinimumHeight(
                    BarUtils.getNavBarHeight()
            );
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Posting with a 1 ms delay runs the PostedTask after onStart returns, once the first layout
        // pass has been queued.
        new Handler().postDelayed(
                new PostedTask(2, AboutActivity.this)
                , 1L);
    }
}
