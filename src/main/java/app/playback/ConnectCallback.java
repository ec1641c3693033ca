/*
 * Reacts to the outcome of a connection task. On failure it shows the loading view's failure
 * state, toasts the message carried by the result and calls onError. On success it shows the
 * dialog built by the builder and stores it and the response in slot 0 of the one-element arrays
 * it was given. It then starts the task on a new thread. An exception anywhere on the success path
 * is reported the same way as a failed connection.
 */
package app.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.valrerel.musicplayer.fragment.TaskRunnable;
import com.valrerel.musicplayer.utils.TaskCallback;
import com.valrerel.musicplayer.utils.TaskState;

import loading.LoadingDialog;
import codec.TaskResult;

public final class ConnectCallback implements TaskCallback {

    public final LoadingDialog loadingView;
    /**
     * dialogs and results are one-element arrays that let this callback hand values back to
     * whoever else holds the same arrays; only index 0 is used.
     */
    public final AlertDialog[] dialogs;
    public final AlertDialog.Builder dialogBuilder;
    public final TaskResult[] results;
    public final Runnable task;
    public final Context context;
    public final LoadCallback callback;

    public ConnectCallback(LoadingDialog loadingDialog, AlertDialog[] alertDialog, AlertDialog.Builder builder, TaskResult[] responseArr, TaskRunnable requestRunnable, Context context, LoadCallback loadingWaitCallback) {
        this.loadingView = loadingDialog;
        this.dialogs = alertDialog;
        this.dialogBuilder = builder;
        this.results = responseArr;
        this.task = requestRunnable;
        this.context = context;
        this.callback = loadingWaitCallback;
    }

    @Override
    public final void onResult(TaskResult response) {
        // Any state other than SUCCEED counts as failure, and message is read as the reason shown
        // in the toast.
        if (((TaskState) response.state) != TaskState.SUCCEED) {
            this.loadingView.showFailure();
            Toast.makeText(this.context, "连接失败(" + ((String) response.message) + ")", Toast.LENGTH_SHORT).show();
            this.callback.onError();
            return;
        }
        try {
            this.loadingView.showSuccess();
            // The dialog and the response are stored before the thread starts, so both are in
            // place by the time the task begins.
            this.dialogs[0] = this.dialogBuilder.show();
            this.results[0] = response;
            new Thread(this.task).start();
        } catch (Exception e) {
            e.printStackTrace();
            this.loadingView.showFailure();
            Toast.makeText(this.context, "解析失败(" + e.getMessage() + ")", Toast.LENGTH_SHORT).show();
            this.callback.onError();
        }
    }
}
