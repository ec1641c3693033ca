/*
 * Handler bound to a given looper that answers messages whose what is 200 by calling
 * UploadTaskManager.notifyListeners(); other what values are ignored.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class RefreshHandler extends Handler {
    public RefreshHandler(Looper looper) {
        super(looper);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        if (what == 200) {
            UploadTaskManager.notifyListeners();
        }
    }
}
