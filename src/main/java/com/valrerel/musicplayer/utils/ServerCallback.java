/*
 * OkHttp callback that turns a finished call into an android.os.Message for a Handler, so the
 * outcome is read on that handler's thread. The mode picks the arg1/obj contract: mode 0 passes
 * the real status code, mode 1 folds every non-200 status to 0, and other modes treat 200, 201 and
 * 204 as upload success. Network failures send -1 in mode 0 and 10 in the other modes, with a text
 * message in obj.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ServerCallback implements Callback {
    /**
     * Modes 0 and 1 are fetch styles, and any other value is the upload style.
     */
    public final int mode;
    public final Handler handler;

    public ServerCallback(int mode, Handler handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        switch (mode) {
            case 0:
                Log.d("ServerUtils", "onFailure: ");
                e.printStackTrace();
                Message message = Message.obtain();
                message.arg1 = -1;
                // The text says the info fetch failed because the server could not be reached.
                message.obj = "获取信息失败（无法连接服务器）";
                handler.sendMessage(message);
                break;
            case 1:
                Log.d("ServerUtils", "onFailure: ");
                Message message1 = Message.obtain();
                message1.arg1 = 10;
                message1.obj = "获取信息失败（无法连接服务器）";
                handler.sendMessage(message1);
                break;
            default:
                Log.d("ServerUtils", "onFailure: ");
                e.printStackTrace();
                Message message2 = Message.obtain();
                message2.arg1 = 10;
                message2.obj = "上传失败（" + e.getMessage() + "）";
                handler.sendMessage(message2);
                break;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (mode) {
            case 0: {
                String s1;
                // string() reads the whole body and closes it, so the body cannot be read twice.
                // Reading it before the status check means error replies are consumed too.
                s1 = response.body().string();
                int code = response.code();
                Message message = Message.obtain();
                if (code == HttpURLConnection.HTTP_OK) {
                    message.arg1 = HttpURLConnection.HTTP_OK;
                    message.obj = s1;
                } else {
                    message.arg1 = code;
                    message.obj = "获取信息失败（" + code + "）";
                }
                handler.sendMessage(message);
                break;
            }
            case 1: {
                String s1;
                s1 = response.body().string();
                int code = response.code();
                Message message = Message.obtain();
                if (code == HttpURLConnection.HTTP_OK) {
                    message.arg1 = HttpURLConnection.HTTP_OK;
                    message.obj = s1;
                } else {
                    // Unlike mode 0, the receiver sees 0 here instead of the real status, which
                    // survives only in the text.
                    message.arg1 = 0;
                    message.obj = "获取信息失败（" + code + "）";
                }
                handler.sendMessage(message);
                break;
            }
            default: {
                String s1;
                s1 = response.body().string();
                int code = response.code();
                Message message = Message.obtain();
                // 204 means No Content, so this success check never relies on the body.
                if (code == HttpURLConnection.HTTP_OK ||
                        code == HttpURLConnection.HTTP_CREATED ||
                        code == 204) {
                    message.arg1 = code;
                    // obj is the status times 100 as an Integer, so 201 gives 20100 and 204 gives
                    // 20400.
                    message.obj = code * 100;
                } else {
                    message.arg1 = 0;
                    // The failure text embeds both status and body. For example, code 413 with
                    // body "too big" gives 上传失败（413:too big）.
                    message.obj = "上传失败（" + code + ":" + s1 + "）";
                }
                handler.sendMessage(message);
                break;
            }
        }
    }
}
