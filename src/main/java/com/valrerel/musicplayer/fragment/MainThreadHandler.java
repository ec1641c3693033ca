/*
 * Delivers the results of background work to the UI thread. Worker code sends a Message whose arg1
 * holds a status and whose obj holds a response body or text, and handleMessage branches on a type
 * code fixed at construction. Because target and callback are untyped, each type code assumes
 * specific classes for them. Codes 0, 2 and 5 treat arg1 as an HTTP status and also check the JSON
 * code field, while the other branches treat arg1 == 0 as success. Type values outside 0 to 5,
 * including the 6 set by the ResultCallback constructor, take the login branch.
 */
package com.valrerel.musicplayer.fragment;

import com.google.gson.JsonParser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.playback.LoadCallback;
import app.playback.SongListStore;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.BulkImportClick;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.LoadSongsClickListener;
import com.valrerel.musicplayer.utils.ResultCallback;
import com.valrerel.musicplayer.utils.ServerSongShareClick;
import com.valrerel.musicplayer.utils.UserSession;
import loading.LoadingDialog;

public final class MainThreadHandler extends Handler {
    /**
     * The casts of target and callback in handleMessage hold only for the constructor that set
     * this type.
     */
    public final int type;
    public final Object target;
    public final Object callback;

    /**
     * General constructor: the caller picks the type and supplies the source listener plus the
     * loading dialog that will show success or failure.
     */
    public MainThreadHandler(Object target, Looper looper, LoadingDialog loadingDialog, int type) {
        super(looper);
        this.type = type;
        this.target = target;
        this.callback = loadingDialog;
    }

    /**
     * Login constructor: fixes type 6, which the default branch handles, reporting to the
     * ResultCallback and using the context for toasts and a retry dialog.
     */
    public MainThreadHandler(Looper looper, ResultCallback resultCallback, Context context) {
        super(looper);
        this.type = 6;
        this.callback = resultCallback;
        this.target = context;
    }

    /**
     * Fixes type 1, and case 1 casts target to LoadCallback, so the object passed in must also
     * implement that interface.
     */
    public MainThreadHandler(Looper looper, SongListActionCallback songListActionCallback, LoadingDialog loadingDialog) {
        super(looper);
        this.type = 1;
        this.target = songListActionCallback;
        this.callback = loadingDialog;
    }

    @Override
    public void handleMessage(Message message) {
        switch (type) {
            case 0:
                super.handleMessage(message);
                // Both levels must succeed, HTTP 200 and a JSON code of 200, before the song list
                // is deleted locally.
                if (message.arg1 == 200) {
                    String responseText = (String) message.obj;
                    com.google.gson.JsonObject rootJson = JsonParser.parseString(responseText).getAsJsonObject();
                    int businessCode = rootJson.get("code").getAsInt();
                    if (businessCode == 200) {
                        DeleteSongClickListener listener = (DeleteSongClickListener) target;
                        // The list name is taken from the adapter at the dialog's stored position
                        // before refreshSongLists runs.
                        SongListStore.deleteSongList(listener.dialogState.holder.fragment.listKindAdapter.getSongListName(listener.dialogState.position));
                        listener.dialogState.holder.fragment.refreshSongLists();
                        ((LoadingDialog) callback).showSuccess();
                    } else {
                        ((LoadingDialog) callback).showFailure();
                        DeleteSongClickListener listener = (DeleteSongClickListener) target;
                        // The server's msg is appended to the failure text, giving
                        // loading_fail(msg).
                        Toast.makeText(listener.dialogState.holder.fragment.getContext(), listener.dialogState.holder.fragment.getString(R.string.loading_fail) + "(" + rootJson.get("msg").getAsString() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ((LoadingDialog) callback).showFailure();
                    DeleteSongClickListener listener = (DeleteSongClickListener) target;
                    // The HTTP status is shown instead of a server message; a 500 response gives
                    // loading_fail(500).
                    Toast.makeText(listener.dialogState.holder.fragment.getContext(), listener.dialogState.holder.fragment.getString(R.string.loading_fail) + "(" + message.arg1 + ")", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                super.handleMessage(message);
                // arg1 0 calls onLoaded and marks the dialog successful; any other value calls
                // onError and marks it failed.
                if (message.arg1 == 0) {
                    ((LoadCallback) target).onLoaded();
                    ((LoadingDialog) callback).showSuccess();
                } else {
                    LoadCallback loadCallback = (LoadCallback) target;
                    String errorMessage = (String) message.obj;
                    loadCallback.onError();
                    ((LoadingDialog) callback).showFailure();
                }
                break;
            case 2:
                super.handleMessage(message);
                // Applies the same two-level check as case 0 to adding a song on the server; the
                // failure toast shows either the server msg or the HTTP status.
                if (message.arg1 == 200) {
                    String responseText = (String) message.obj;
                    com.google.gson.JsonObject rootJson = JsonParser.parseString(responseText).getAsJsonObject();
                    int businessCode = rootJson.get("code").getAsInt();
                    if (businessCode == 200) {
                        ((LoadingDialog) callback).showSuccess();
                    } else {
                        ((LoadingDialog) callback).showFailure();
                        Toast.makeText(((ServerSongShareClick) target).context, "添加歌曲失败(" + rootJson.get("msg").getAsString() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ((LoadingDialog) callback).showFailure();
                    Toast.makeText(((ServerSongShareClick) target).context, "添加歌曲失败(" + message.arg1 + ")", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                super.handleMessage(message);
                if (message.arg1 == 0) {
                    ((LoadingDialog) callback).showSuccess();
                    // The toast gives the size of the listener's songs list and names
                    // DialogUtils.currentListName as the destination, so 12 songs report 12.
                    BulkImportClick searchListener1 = (BulkImportClick) target;
                    Toast.makeText(searchListener1.context, "已添加\"" + searchListener1.songs.size() + "首歌曲\"至\"" + DialogUtils.currentListName + "\"", Toast.LENGTH_SHORT).show();
                } else {
                    ((LoadingDialog) callback).showFailure();
                }
                break;
            case 4:
                super.handleMessage(message);
                if (message.arg1 == 0) {
                    ((LoadingDialog) callback).showSuccess();
                    // Matches case 3, but the source is a LoadSongsClickListener.
                    LoadSongsClickListener searchListener0 = (LoadSongsClickListener) target;
                    Toast.makeText(searchListener0.context, "已添加\"" + searchListener0.songs.size() + "首歌曲\"至\"" + DialogUtils.currentListName + "\"", Toast.LENGTH_SHORT).show();
                } else {
                    ((LoadingDialog) callback).showFailure();
                }
                break;
            case 5:
                // This branch does not call super.handleMessage; success needs HTTP 200, code 200
                // and data.state equal to 2, and any other state counts as failure.
                if (message.arg1 == 200) {
                    String responseText = (String) message.obj;
                    com.google.gson.JsonObject rootJson = JsonParser.parseString(responseText).getAsJsonObject();
                    int businessCode = rootJson.get("code").getAsInt();
                    if (businessCode == 200) {
                        int playStateCode = rootJson.get("data").getAsJsonObject().get("state").getAsInt();
                        if (playStateCode == 2) {
                            ((LoadingDialog) callback).showSuccess();
                        } else {
                            ((LoadingDialog) callback).showFailure();
                        }
                    } else {
                        ((LoadingDialog) callback).showFailure();
                    }
                } else {
                    ((LoadingDialog) callback).showFailure();
                }
                break;
            default:
                super.handleMessage(message);
                // Both outcomes update the shared login dialog in UserSession and report to the
                // ResultCallback; on failure the login dialog is opened again with the same
                // callback.
                if (message.arg1 == 0) {
                    UserSession.loginDialog.showSuccess();
                    ((ResultCallback) callback).onResult(true);
                } else {
                    UserSession.loginDialog.showFailure();
                    ((ResultCallback) callback).onResult(false);
                    UserSession.showLoginDialog((Context) target, (ResultCallback) callback);
                }

                // The text in obj is shown as a toast in both outcomes, after the result has been
                // reported.
                Toast.makeText((Context) target, (String) message.obj, Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
