package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands the reply of a vendor-host request to its handler: kind 0 the update info, 1 the news board,
 * 2 the server config. arg1 is the HTTP code (-1 when the request failed), obj the body or the error.
 */
public final class UpdaterCallback implements Callback {
    public final int kind;

    public UpdaterCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Looked up when the reply arrives, so it is the handler of the latest call of that kind.
     */
    private Handler handler() {
        switch (kind) {
            case 0:
                return UpdateChecker.updateHandler;
            case 1:
                return UpdateChecker.newsHandler;
            default:
                return UpdateChecker.serverConfigHandler;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // obtainMessage binds the message to the handler, so sendToTarget delivers it on that
        // handler's main looper.
        Message msg = handler().obtainMessage();
        msg.arg1 = -1;
        msg.obj = e.toString();
        msg.sendToTarget();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Message msg = handler().obtainMessage();
        msg.arg1 = response.code();
        // string() reads the whole body and closes it, so the body can be read only once.
        msg.obj = response.body() != null ? response.body().string() : "";
        msg.sendToTarget();
    }
}
