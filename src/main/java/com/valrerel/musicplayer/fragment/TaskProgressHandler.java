/*
 * Main-thread Handler with two jobs, chosen by the constructor used. Type 0 follows a cache folder
 * move: arg1 and arg2 carry done and total counts for a progress bar and text. When arg2 is 0, it
 * saves the new folder and starts MainActivity with the exit extra; when arg2 is -1, it only
 * closes the dialog. Type 1 stores the String in msg.obj into slot 1 of the given array, then
 * starts a ChannelFetchTask on a new thread. The four Object fields hold different things per
 * type.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.utils.AppPreferences;

import loading.LoadingDialog;
import app.playback.ChannelFetchTask;
import app.playback.ChannelPageRequest;
import app.playback.LoadCallback;

public final class TaskProgressHandler extends Handler {
    /**
     * For type 0 these are the dialog, progress text, ToolsFragment and progress bar. For type 1
     * they are the result array, loading dialog, LoadCallback and ChannelPageRequest. A cast that
     * does not match the type throws ClassCastException.
     */
    public final Object owner,viewOrDialog,fragmentOrHelper,progressOrTask;
    //type 0：移动缓存文件夹进度，1：收到结果后启动后台任务
    public final int type;
    public final String folder;
    public static final int DEFAULT_TYPE = 0;

    public TaskProgressHandler(ToolsFragment fragment, Looper mainLooper, AlertDialog dialog, String folder, ProgressBar progressBar, TextView progressText) {
        super(mainLooper);
        this.type = 0;
        this.fragmentOrHelper = fragment;
        this.owner = dialog;
        this.folder = folder;
        this.progressOrTask = progressBar;
        this.viewOrDialog = progressText;
    }

    public TaskProgressHandler(Looper mainLooper, String[] src, String url, ChannelPageRequest channelPageRequest, LoadingDialog loadingDialog, LoadCallback channelListCallback) {
        super(mainLooper);
        this.type = 1;
          this.owner = src;
        this.folder = url;
       this.progressOrTask = channelPageRequest;
        this.viewOrDialog = loadingDialog;
        this.fragmentOrHelper = channelListCallback;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.type) {
            case DEFAULT_TYPE:
                // For progress messages, arg1 3 and arg2 12 give 3 * 100 / 12 = 25, shown as "3 /
                // 12 (25%)". Integer division truncates, so 1 of 3 shows 33.
                if (msg.arg2 == -1) {
                    ((AlertDialog) this.owner).dismiss();
                } else if (msg.arg2 == 0) {
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once. The new folder is stored before the summary is refreshed from
                    // AppPreferences.getCacheFolder.
                    AppPreferences.prefsEditor.putString("cacheFolder", this.folder).apply();
                    ((ToolsFragment) this.fragmentOrHelper).cacheFolderPref.setSummary(AppPreferences.getCacheFolder());
                    ((AlertDialog) this.owner).dismiss();
                    FragmentActivity activity = ((ToolsFragment) this.fragmentOrHelper).getActivity();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("exit", true);
                    ((ToolsFragment) this.fragmentOrHelper).startActivity(intent);
                } else {
                    ((ProgressBar) this.progressOrTask).setProgress(msg.arg1 * 100 / msg.arg2);
                    ((TextView) this.viewOrDialog).setText(msg.arg1 + " / " + msg.arg2 + " (" + (msg.arg1 * 100 / msg.arg2) + "%)");
                }
                break;
            default:
                super.handleMessage(msg);
                // The array needs at least two slots. Slot 1 takes the message object, and a
                // non-String obj throws ClassCastException.
                String[] src = (String[]) this.owner;
                src[1] = (String) msg.obj;
                // The stored ChannelPageRequest is passed where a Handler is expected, so this
                // cast succeeds only if it is a Handler. The fetch reuses the url, loading dialog
                // and callback, with final argument 1.
                new Thread(new ChannelFetchTask(this.folder, (Handler) this.progressOrTask, (LoadingDialog) this.viewOrDialog, (LoadCallback) this.fragmentOrHelper, 1)).start();

        }
    }
}
