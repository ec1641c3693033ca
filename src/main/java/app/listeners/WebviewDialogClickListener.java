/*
 * Handles WebviewActivity dialog buttons: kind 0 leaves the activity alone, while any other kind
 * finishes it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.valrerel.musicplayer.activities.WebviewActivity;

public final class WebviewDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WebviewActivity activity;

    public WebviewDialogClickListener(WebviewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                break;
            default:
                activity.finish();
                break;
        }
    }
}
