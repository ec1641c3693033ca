/*
 * Shows a dialog with a spinner and the loading text that cannot be cancelled while work runs. The
 * caller ends it with showSuccess or showFailure, which hide the spinner, show the outcome text,
 * allow cancelling and post a dismiss on the main looper after a delay.
 */
package loading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

/**
 * A small progress dialog: shows the loading text while work runs, then the success or failure
 * text for a moment before it closes itself.
 */
public class LoadingDialog extends AlertDialog {
    public final String loadingText;
    public final String successText;
    public final String failureText;
    public final ProgressBar progressBar;
    public final TextView messageView;

    public LoadingDialog(Context context, String loadingText, String successText, String failureText) {
        super(context);
        this.loadingText = loadingText;
        this.successText = successText;
        this.failureText = failureText;
        int padding = AppUtils.dpToPx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(loadingText);
        layout.addView(progressBar);
        layout.addView(messageView);
        setView(layout);
        // Back and outside taps cannot close it before the work reports an outcome; finish makes
        // it cancelable again.
        setCancelable(false);
    }

    @Override
    public void show() {
        progressBar.setVisibility(View.VISIBLE);
        // Reset on every show, so a reused dialog starts with the spinner and the loading text,
        // not the last outcome.
        messageView.setText(loadingText);
        super.show();
    }

    public void showSuccess() {
        finish(successText, 1000);
    }

    public void showFailure() {
        finish(failureText, 1500);
    }

    private void finish(String text, long delay) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(text);
        setCancelable(true);
        // Posted to the main looper, so it works from any thread: success closes after 1000 ms,
        // failure after 1500 ms so its text stays longer.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, delay);
    }
}
