/*
 * Runs on the given looper and turns a worker's result message into LoadingDialog feedback and
 * SongListFragment updates. With KIND 0, arg1 equal to 0 means success and the current list is
 * reloaded. With any other kind, arg1 acts as a status code: at 200, obj is parsed as a JSON
 * string whose own "code" field decides success, and on success the server list is refreshed.
 */
package com.valrerel.musicplayer.fragment;

import com.google.gson.JsonParser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valrerel.brownmusic.mpvl.R;

import loading.LoadingDialog;

public final class LoadingHandler extends Handler {
    public final int KIND;
    public final SongListFragment fragment;
    public final LoadingDialog callback;
    public LoadingHandler(SongListFragment fragment, Looper looper, LoadingDialog callback, int kind) {
        super(looper);
        this.KIND = kind;
        this.fragment = fragment;
        this.callback = callback;
    }
    @Override
    public void handleMessage(@NonNull Message msg) {
        switch (KIND) {
            case 0-> {
                super.handleMessage(msg);
                // Any nonzero arg1 counts as failure, and no detail is shown to the user.
                if (msg.arg1 == 0) {
                    fragment.reloadCurrent();
                    callback.showSuccess();
                }
                else {
                    callback.showFailure();
                }
            }
            default-> {
                super.handleMessage(msg);
                if (msg.arg1 == 200) {
                    // obj must then be a String holding a JSON object with an integer "code". When
                    // that code is not 200, a "msg" string is also read for the toast.
                    com.google.gson.JsonObject resultdata = JsonParser.parseString((String) msg.obj).getAsJsonObject();
                    if (resultdata.get("code").getAsInt() == 200) {
                        callback.showSuccess();
                        fragment.refreshServerList();
                    }
                    else {
                        callback.showFailure();
                        // For example, {"code":500,"msg":"busy"} shows the loading_fail text
                        // followed by "(busy)".
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.loading_fail) + "(" + resultdata.get("msg").getAsString() + ")", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    callback.showFailure();
                    // For example, arg1 404 shows the loading_fail text followed by "(404)".
                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.loading_fail) + "(" + msg.arg1 + ")", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
