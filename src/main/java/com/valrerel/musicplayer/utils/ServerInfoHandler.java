/*
 * Runs on the given looper and fills in the connect dialog with a server's reply. When arg1 is
 * 200, obj holds JSON: it is parsed, its url, neteaseApi and sid go into the owner's settings, and
 * a summary is built for display. Any other status shows obj as plain text. Every path ends by
 * showing the result view, hiding the progress view and enabling connect and cancel again.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.API;
import com.valrerel.musicplayer.models.Data;

public final class ServerInfoHandler extends Handler {
    public final ConnectServerClickListener owner;

    public ServerInfoHandler(ConnectServerClickListener owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int status = message.arg1;
        ConnectServerClickListener owner = this.owner;
        // Default label, used for level -1. Levels 0 and 1 get their own labels, and any other
        // level gets a fallback label.
        String levelName = "不存在";
        if (status == 200) {
            // When arg1 is 200, obj must be the JSON string; anything else fails this cast.
            API.ServerInfo info = (API.ServerInfo) (new Gson()).fromJson((String) message.obj, API.ServerInfo.class);
            int level = info.level;
            if (level != -1) {
                if (level != 0) {
                    if (level != 1) {
                        levelName = "未知";
                    } else {
                        levelName = "\u666e\u901a\u7528\u6237";
                    }
                } else {
                    levelName = "\u7ba1\u7406\u5458";
                }
            }

            // The server values are stored before the version checks, so they are kept even when a
            // notice follows.
            Data.ServerSettings settings = owner.settings;
            settings.serverUrl = info.url;
            settings.neteaseUrl = info.neteaseApi;
            settings.sid = info.sid;
            StringBuilder text;
            // Only servers at version 121 or later that accept this app (275) get the full display
            // and the register or confirm controls. Otherwise only a text notice is shown.
            if (info.vc >= 121 && info.ma <= 275) {
                text = new StringBuilder();
                text.append(info.msg);
                text.append("\n");
                text.append(owner.context.getString(R.string.serverUrl));
                text.append(info.url);
                text.append("\n");
                // A neteaseApi of the text "null" leaves its line out.
                String neteaseLine = "";
                if (!info.neteaseApi.equals("null")) {
                    StringBuilder neteaseText = new StringBuilder();
                    neteaseText.append(owner.context.getString(R.string.neteaseUrl));
                    neteaseText.append(info.neteaseApi);
                    neteaseText.append("\n");
                    neteaseLine = neteaseText.toString();
                }

                text.append(neteaseLine);
                text.append(owner.context.getString(R.string.serverVersion));
                text.append(info.version);
                text.append(" ");
                text.append(info.buildTime);
                text.append("\n");
                text.append(owner.context.getString(R.string.userName));
                text.append(UserSession.userData.userName);
                text.append("\n");
                text.append(owner.context.getString(R.string.userLevel));
                text.append(levelName);
                owner.infoText.setText(text.toString());
                // Level -1 shows the register controls and disables confirm. Any other level hides
                // registration and enables confirm.
                if (info.level == -1) {
                    owner.registerView.setVisibility(View.VISIBLE);
                    owner.registerButton.setEnabled(true);
                    owner.confirmButton.setEnabled(false);
                } else {
                    owner.registerView.setVisibility(View.GONE);
                    owner.registerButton.setEnabled(false);
                    owner.confirmButton.setEnabled(true);
                }
            } else if (info.ma > 275) {
                owner.infoText.setText(info.msg + "\n" + owner.context.getString(R.string.serverUrl) + info.url + "\n" + owner.context.getString(R.string.neteaseUrl) + info.neteaseApi + "\n" + owner.context.getString(R.string.serverVersion) + info.version + " " + info.buildTime + "\n" + owner.context.getString(R.string.userName) + UserSession.userData.userName + "\n" + owner.context.getString(R.string.userLevel) + levelName + "\n\n\u5f53\u524dAPP(275)\u4e0d\u6ee1\u8db3\u8be5\u670d\u52a1\u5668\u6700\u4f4e\u7248\u672c\u8981\u6c42(" + info.ma + ")\uff0c\u8bf7\u5347\u7ea7\u6700\u65b0\u7248APP\uff01");
            } else {
                owner.infoText.setText(info.msg + "\n" + owner.context.getString(R.string.serverUrl) + info.url + "\n" + owner.context.getString(R.string.neteaseUrl) + info.neteaseApi + "\n" + owner.context.getString(R.string.serverVersion) + info.version + " " + info.buildTime + "\n" + owner.context.getString(R.string.userName) + UserSession.userData.userName + "\n" + owner.context.getString(R.string.userLevel) + levelName + "\n\n\u8be5\u670d\u52a1\u5668(" + info.vc + ")\u4e0d\u6ee1\u8db3\u6700\u4f4e\u7248\u672c\u8981\u6c42(121)\uff0c\u8bf7\u901a\u77e5\u7ba1\u7406\u5458\u5347\u7ea7\u670d\u52a1\u5668\uff01");
            }
        } else {
            // On failure, obj is cast to the message text.
            owner.infoText.setText((String) message.obj);
        }

        owner.resultView.setVisibility(View.VISIBLE);
        owner.progressView.setVisibility(View.GONE);
        owner.connectButton.setEnabled(true);
        owner.cancelButton.setEnabled(true);
    }
}
