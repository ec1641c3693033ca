package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.playback.MpvPlayerAdapter;

/**
 * Handlers of several owners, told apart by kind:
 * 4 MpvPlayerAdapter, load timeout (what 200 from BackgroundTimerThread).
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
