/*
 * Receives a background job's outcome on the given looper and updates the loading dialog. msg.obj
 * must be a Boolean: true shows success and reopens the song list by name, and false shows
 * failure.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrerel.musicplayer.models.Data;

import loading.LoadingDialog;

public final class ProgressHandler extends Handler {
    public final SongListMenuItemListener owner;
    public final LoadingDialog dialog;

    public ProgressHandler(SongListMenuItemListener owner, Looper looper, LoadingDialog dialog) {
        super(looper);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LoadingDialog loadingDialog = dialog;
        boolean result = (boolean) msg.obj;
        if (result) {
            loadingDialog.showSuccess();
            // The list name is read again from the adapter at the owner's stored position when the
            // message arrives, not when the job started.
            owner.holder.fragment.showSongList(
                ((Data.SongList) owner.holder.fragment.listKindAdapter.songLists.get(owner.position)).getName()
            );
        } else {
            loadingDialog.showFailure();
        }
    }
}
