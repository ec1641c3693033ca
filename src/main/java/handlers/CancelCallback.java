package handlers;

import android.content.DialogInterface;

/**
 * Cancel button of a list dialog; kind 1 (the restore list) only closes it.
 */
public final class CancelCallback implements DialogInterface.OnClickListener {
    public final int kind;

    public CancelCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
