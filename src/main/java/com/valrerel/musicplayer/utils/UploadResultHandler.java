/*
 * Main-looper handler that turns an upload result Message into one call on an
 * UploadProgressListener; mode 0 and every other mode differ in which arg1 values count as success
 * and in how obj is read as an id.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UploadResultHandler extends Handler {
    public final UploadProgressListener listener;
    public final int mode;
    public UploadResultHandler(Looper looper, UploadProgressListener listener, int mode) {
        super(looper);
        this.mode = mode;
        this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (mode) {
            default:
                super.handleMessage(msg);
                if (msg.arg1 == 200) {
                    try {
                        // obj is unboxed as a Double, e.g. 57.0 becomes 57; a null or non-number
                        // obj ends in onComplete(0).
                        listener.onComplete((int) (double) msg.obj);
                    } catch (Exception ignored){
                        listener.onComplete(0);
                    }
                } else {
                    listener.onFailure((String) msg.obj);
                }
                break;
            case 0:
                super.handleMessage(msg);
                // 200, 201 and 204 count as success here, and obj must be an Integer or the id
                // falls back to 0.
                if (msg.arg1 == 200 || msg.arg1 == 201 || msg.arg1 == 204) {
                    try {
                        listener.onComplete((int) msg.obj);
                    } catch (Exception ignored){
                        listener.onComplete(0);
                    }
                } else {
                    listener.onFailure((String) msg.obj);
                }
                break;
        }
    }
}
