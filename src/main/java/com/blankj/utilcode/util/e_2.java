package com.blankj.utilcode.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.playback.MpvPlayerAdapter;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.SplashActivity;

/**
 * The app's handlers, one kind each (not part of utilcode).
 * 2: the splash countdown (what 1 = seconds left in arg1, what 0 = go on to the main screen).
 * 4: MpvPlayerAdapter's load timeout (what 200 from BackgroundTimerThread).
 */
public final class e_2 extends Handler {
    public final Object owner;
    public final int kind;

    public e_2(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 2: {
                SplashActivity activity = (SplashActivity) owner;
                if (msg.what == 1) {
                    activity.counterText.setText("跳过 " + msg.arg1);
                } else if (msg.what == 0) {
                    if (!activity.preview) {
                        activity.startActivity(new Intent(activity, MainActivity.class));
                    }
                    activity.finish();
                }
                break;
            }
            case 4: {
                MpvPlayerAdapter adapter = (MpvPlayerAdapter) owner;
                // Still not playing after outOfLoadTime: give the source up.
                if (msg.what == 200 && !adapter.isPlaying()) {
                    adapter.stop();
                    adapter.playerListener.onError(new RuntimeException("Load timeout: " + adapter.mediaUrl));
                }
                break;
            }
        }
    }
}
