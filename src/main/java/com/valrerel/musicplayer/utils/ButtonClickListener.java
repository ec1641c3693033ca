/*
 * Click handler for buttons in the shared dialog held by DialogUtils.dialog. It forwards either
 * the song in DialogUtils.editingSong or a start request to a SongListener, then dismisses that
 * dialog.
 */
package com.valrerel.musicplayer.utils;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final SongListener listener;

    public ButtonClickListener(SongListener listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // Action 0 reports the song being edited. Every other value calls onStart.
        switch (action) {
            case 0:
                listener.onSongSelected(DialogUtils.editingSong);
                break;
            default:
                listener.onStart();
                break;
        }
        DialogUtils.dialog.dismiss();
    }
}
