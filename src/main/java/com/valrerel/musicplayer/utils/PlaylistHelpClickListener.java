/*
 * Shows one of two fixed help messages, picked by the type given at construction. Type 0 gets the
 * text describing the playlist kinds, and any other value gets the note that edits only change
 * what the list displays.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.view.View;

import app.listeners.DialogDismissListener;

public final class PlaylistHelpClickListener implements View.OnClickListener {
    public final int type;
    public final Context context;

    public PlaylistHelpClickListener(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            default:
                // Each message gets its own DialogDismissListener code: 13 here, and 15 for type
                // 0.
                DialogUtils.showMessage(context, "此操作仅修改歌单列表显示信息，不会修改原始文件标签内容，如有需求请使用‘音乐标签’App", new DialogDismissListener(13));
                break;
            case 0:
                DialogUtils.showMessage(context, "普通歌单\n可以容纳所有来源种类音乐的歌单列表，其他种类歌单内的音乐均可添加到普通歌单\n\n文件夹歌单\n专注于扫描单一文件夹内音乐文件的歌单，可以使用刷新按钮自动扫描创建歌单时选择的文件夹中的新增歌曲文件（通常使用于音乐下载目录）\n\n网络/网易云歌单\n分别用于解析web服务和网易云的歌单分享链接，后者需要提供账号Cookie\n\nWebDav歌单\n可挂载WebDav（如NextCloud、Alist、坚果云），优先使用外部歌词\n\n服务器歌单\n登录服务器后可见，用于配套服务器构建家庭音乐云盘", new DialogDismissListener(15));
                break;
        }
    }
}
