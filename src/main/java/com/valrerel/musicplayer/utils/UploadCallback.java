/*
 * OkHttp callback for multipart uploads that turns the outcome into one Message for the handler,
 * with arg1 carrying a status and obj either the server's data or an error text.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.valrerel.musicplayer.models.API;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class UploadCallback implements Callback {
    public final Handler handler;
    public UploadCallback(UploadResultHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onFailure(@NonNull Call call, IOException e) {
        Log.d("ServerUtils", "onFailure: ");
        Message msg = Message.obtain();
        // arg1 10 is not a success code, so UploadResultHandler reports it through onFailure.
        msg.arg1 = 10;
        msg.obj = "上传失败（"+e.getMessage()+"）";
        handler.sendMessage(msg);
    }
    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read once up front because it can only be consumed once and both branches
        // need it.
        final String responseBody = response.body().string();
        int code = response.code();
        Message msg = Message.obtain();
        if (code == 200) {
            API.MyResponse myResponse = new Gson().fromJson(responseBody, API.MyResponse.class);
            // On HTTP 200 the reply is parsed as API.MyResponse and its own code decides: 200
            // passes data on, any other code passes msg.
            if (myResponse.code == 200) {
                msg.arg1 = myResponse.code;
                msg.obj = myResponse.data;
            } else {
                msg.arg1 = myResponse.code;
                msg.obj = myResponse.msg;
            }
        } else {
            // A non-200 HTTP status becomes arg1 0, with the status and the body in the error
            // text.
            msg.arg1 = 0;
            msg.obj = "上传失败（"+code+":"+responseBody+"）";
        }
        handler.sendMessage(msg);
    }
}
