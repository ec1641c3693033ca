package app.listeners;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int action;
    public DialogDismissListener(int action) {
        this.action = action;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 1:
                break;
            case 0:
            case 2:
            case 3:
            case 5:
            case 7:
            case 13:
            case 14:
            case 15:
            case 16:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
