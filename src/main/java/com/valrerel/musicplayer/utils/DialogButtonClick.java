/*
 * Click handler for the buttons of the shared DialogUtils.actionDialog. Every branch dismisses the
 * dialog first. Then action 1 calls onConfirm, any action other than 0 or 1 calls onDismiss, and
 * action 0 calls neither.
 */
package com.valrerel.musicplayer.utils;

import android.view.View;

public final class DialogButtonClick implements View.OnClickListener {
    public final DialogAction option;
    public final int action;

    public DialogButtonClick(DialogAction option, int action) {
        this.action = action;
        this.option = option;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                DialogUtils.actionDialog.dismiss();
                this.option.getClass();
                break;
            case 1:
                DialogUtils.actionDialog.dismiss();
                this.option.onConfirm();
                break;

            default:
                DialogUtils.actionDialog.dismiss();
                this.option.onDismiss();
                break;
        }
    }
}
