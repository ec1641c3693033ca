/*
 * Accepts every change and posts a PostedTask, built from 12 and this listener, to run 100 ms
 * later on the current thread's Handler.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Handler;

import androidx.preference.Preference;

public final class DelayedRestartPreferenceListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        new Handler().postDelayed(new PostedTask(12, this), 100L);
        return true;
    }
}
