/*
 * Main-thread handler for the server's reply to a QR login check. msg.arg1 carries the HTTP status
 * and msg.obj the JSON body, whose code field decides the outcome. A code of 200 marks the loading
 * dialog successful and asks whether to allow the device. Its confirm button is wired to a
 * LoginConfirmListener that shares this handler, settings and scanned key. A code of 404 says no
 * login request was found and asks the user to check it is the same server, and anything else
 * marks the loading dialog failed.
 */
package com.valrerel.musicplayer.utils;

import com.google.gson.JsonParser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

import loading.LoadingDialog;

import java.net.HttpURLConnection;

public final class LoginQrHandler extends Handler {
    public final LoadingDialog progress;
    public final AlertDialog.Builder builder;
    public final Context context;
    public final Data.ServerSettings settings;
    public final Data.LoginQrContent content;

    public LoginQrHandler(@NonNull Looper looper, LoadingDialog progress,
                          AlertDialog.Builder builder, Context context,
                          Data.ServerSettings settings, Data.LoginQrContent content) {
        super(looper);
        this.progress = progress;
        this.builder = builder;
        this.context = context;
        this.settings = settings;
        this.content = content;
    }

    @Override
    public final void handleMessage(@NonNull Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String contentStr = (String) msg.obj;
            // Both status layers must be 200: first the HTTP status, then the code field inside
            // the body. For example, HTTP 200 with {"code":404} takes the not-found branch.
            int responseCode = JsonParser.parseString(contentStr).getAsJsonObject().get("code").getAsInt();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                progress.showSuccess();
                builder.setMessage("是否允许该设备登录？");
                builder.setPositiveButton(R.string.confirm,
                        new LoginConfirmListener(this, context, settings, content));
                builder.create().show();
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                builder.setMessage("未找到登录请求，请确定是否是同一个服务器！");
                builder.create().show();
            } else {
                progress.showFailure();
            }
        } else {
            progress.showFailure();
        }
    }
}
