/*
 * Counts down a sleep timer kept in minutes under the timing preference and stops playback through
 * the session callback when it reaches zero.
 */
package com.valrerel.musicplayer.services;

import android.util.Log;

import com.valrerel.musicplayer.utils.AppPreferences;

public final class SleepTimerThread extends Thread {
    public final MusicService.MediaSessionCallback callback;
    public boolean timingActive = false;

    public SleepTimerThread(MusicService.MediaSessionCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        try {
            int time;
            // Count the stored minutes down, one per minute
            do {
                time = AppPreferences.prefs.getInt("timing", 0);
                Log.d("MusicService", "timing" + time);
                if (time > 0) {
                    timingActive = true;
                    Thread.sleep(60000);
                    time--;
                    AppPreferences.prefsEditor.putInt("timing", time).apply();
                    Log.d("MusicService", "Timing:" + time);
                }
            } while (time > 0);
        } catch (InterruptedException | NullPointerException ignored) {
            return;
        }
        callback.onStop();
        timingActive = false;
    }
}
