/*
 * Applies progress messages from an import to a dialog on the looper's thread. arg2 selects the
 * case. -1 means an error, with the Exception in obj. 0 means the import is done. Any other value
 * is the total count, with arg1 as the count done so far. The error and done cases both notify the
 * callback and dismiss dialogs[0]. The progress case updates only the bar and the label.
 */
package app.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public final class ImportProgressHandler extends Handler {

    public final Context context;
    public final LoadCallback callback;
    public final AlertDialog[] dialogs;
    public final ProgressBar importProgressBar;
    public final TextView loadingMessageView;

    public ImportProgressHandler(Looper looper, Context context, LoadCallback loadingWaitCallback, AlertDialog[] alertDialog, ProgressBar progressBar, TextView textView) {
        super(looper);

        this.context = context;
        this.callback = loadingWaitCallback;
        this.dialogs = alertDialog;
        this.importProgressBar = progressBar;
        this.loadingMessageView = textView;
    }

    @Override
    public final void handleMessage(Message message) {
        // In this case obj must hold an Exception, because its message is read without a check.
        if (message.arg2 == -1) {
            String str = "解析失败(" + ((Exception) message.obj).getMessage() + ")";
            Toast.makeText(this.context, str, Toast.LENGTH_SHORT).show();
            this.callback.onError();
            this.dialogs[0].dismiss();
            return;
        }
        // Completion is signalled by a total of 0, so progress messages must carry a nonzero total
        // to avoid being taken as done.
        if (message.arg2 == 0) {
            this.callback.onLoaded();
            this.dialogs[0].dismiss();
            return;
        }
        // Integer percentage, truncated. For example, arg1 = 3 and arg2 = 12 gives 300 / 12 = 25,
        // so the bar is set to 25 and the label reads "3 / 12 (25%)".
        int i = (message.arg1 * 100) / message.arg2;
        this.importProgressBar.setProgress(i);
        this.loadingMessageView.setText(message.arg1 + " / " + message.arg2 + " (" + ((message.arg1 * 100) / message.arg2) + "%)");
    }
}
