/*
 * Finishes a song-list update on the given Looper. message.arg1 carries a status code and
 * message.obj carries the response body as JSON text. On success, it replaces the entry at the
 * owner's position in listKindAdapter.songLists through SongListStore, refreshes the fragment's
 * lists and marks the loading dialog successful. Otherwise it marks failure and toasts the reason.
 */
package com.valrerel.musicplayer.fragment;

import com.google.gson.JsonParser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import loading.LoadingDialog;
import app.playback.SongListStore;

import com.google.gson.JsonObject;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

public final class SongListLoadHandler extends Handler {
    public final SongListUploadCallback callback;
    public final LoadingDialog loadingDialog;
    public final Data.SongList songList;

    public SongListLoadHandler(SongListUploadCallback songListUploadCallback, Looper looper, Data.SongList songList, LoadingDialog loadingDialog) {
        super(looper);
        this.callback = songListUploadCallback;
        this.songList = songList;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int arg1 = message.arg1;
        LoadingDialog loadingDialog = this.loadingDialog;
        SongListUploadCallback callback = this.callback;
        // Two checks must pass: arg1 must be 200, and the body's code field must also be 200.
        if (arg1 == 200) {
            JsonObject result = JsonParser.parseString((String) message.obj).getAsJsonObject();
            // A body of {"code":200} takes the update path. A body of {"code":500,"msg":"busy"}
            // shows the loading_fail text followed by (busy).
            if (result.get("code").getAsInt() == 200) {
                SongListMenuItemListener editListener = callback.owner;
                Data.SongList newList = this.songList;
                // A fresh Data.SongList holding the same six fields as this handler's list is
                // passed as the replacement, rather than the handler's own object.
                SongListStore.updateSongList((Data.SongList) editListener.holder.fragment.listKindAdapter.songLists.get(editListener.position),
                        new Data.SongList(newList.getName(), newList.getAuthor(), newList.getSummary(), newList.getKind(),
                        newList.getUrl(), newList.getCount()));
                // The lists are refreshed only after the store update has been made.
                callback.owner.holder.fragment.refreshSongLists();
                loadingDialog.showSuccess();
            } else {
                loadingDialog.showFailure();
                Toast.makeText(callback.owner.holder.fragment.getContext(),
                        callback.owner.holder.fragment.getString(R.string.loading_fail) + "(" + result.get("msg").getAsString() + ")", 0).show();
            }
        } else {
            // Any status other than 200 ends here, and the toast shows it in brackets, for example
            // the loading_fail text followed by (404).
            loadingDialog.showFailure();
            Toast.makeText(callback.owner.holder.fragment.getContext(), callback.owner.holder.fragment.getString(R.string.loading_fail) + "(" + message.arg1 + ")", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
