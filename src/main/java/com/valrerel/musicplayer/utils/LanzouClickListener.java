/*
 * Dialog button handler. It passes the server config's lanzouPwd to AuthHelper.copyText, then
 * passes lanzouUrl to DialogUtils.openUrl, both using the holder's context.
 */
package com.valrerel.musicplayer.utils;

import android.content.DialogInterface;

import auth.AuthHelper;

public final class LanzouClickListener implements DialogInterface.OnClickListener {
    public final UpdateInfoHandler holder;

    public LanzouClickListener(UpdateInfoHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpdateInfoHandler holder = this.holder;
        AuthHelper.copyText(holder.context, AppPreferences.getServerConfig().lanzouPwd);
        DialogUtils.openUrl(holder.context, AppPreferences.getServerConfig().lanzouUrl, false);
    }
}
