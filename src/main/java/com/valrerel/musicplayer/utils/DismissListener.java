/*
 * Closes whatever dialog DialogUtils.dialog currently holds when the view is clicked.
 */
package com.valrerel.musicplayer.utils;

import android.view.View;

/**
 * 关闭弹窗的按钮监听器
 */
public final class DismissListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        DialogUtils.dialog.dismiss();
    }
}
