/*
 * Dialog button contract: confirm text and action are required, the cancel text defaults to
 * R.string.cancel, and dismissing does nothing by default.
 */
package com.valrerel.musicplayer.utils;

import com.valrerel.brownmusic.mpvl.R;

import app.util.AppUtils;

public interface DialogAction {
    String getConfirmText();
    default String getCancelText() {
        return AppUtils.getResourceStringOrDefault(R.string.cancel);
    }
    void onConfirm();
    default void onDismiss() {

    }
}
