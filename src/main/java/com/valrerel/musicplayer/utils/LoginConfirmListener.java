/*
 * Confirm-button handler for a QR login. It shows a loading dialog, derives a login proof from the
 * current user name and the scanned key, and sends it to the URL in the server settings. The reply
 * goes to a MainThreadHandler on the main looper, which is given the loading dialog and the
 * LoginQrHandler this listener was built with.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrerel.musicplayer.fragment.MainThreadHandler;
import com.valrerel.musicplayer.models.Data;

import app.util.CryptoUtils;
import loading.LoadingDialog;

public final class LoginConfirmListener implements DialogInterface.OnClickListener {
    public final LoginQrHandler handler;
    public final Context context;
    public final Data.ServerSettings settings;
    public final Data.LoginQrContent content;

    public LoginConfirmListener(LoginQrHandler handler, Context context, Data.ServerSettings settings, Data.LoginQrContent content) {
        this.handler = handler;
        this.context = context;
        this.settings = settings;
        this.content = content;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Data.ServerSettings settings = this.settings;
        Data.LoginQrContent content = this.content;
        LoadingDialog progress = DialogUtils.createLoadingDialog(context, "二维码登录中", "登录成功", "登录失败");
        progress.show();
        try {
            // The proof format is userName:hash(key + token), trimmed. For example, user "u1", key
            // "k1" and token "t9" give "u1:" plus the trimmed hash of "k1t9".
            String info = UserSession.userData.userName + ":" + CryptoUtils.hash(content.key + settings.token).trim();
            NetworkUtils.requestLoginQr(settings.url, content.key, info,
                    new MainThreadHandler(handler, Looper.getMainLooper(), progress, 5));
        } catch (Exception e1) {
            progress.showFailure();
        }
    }
}
