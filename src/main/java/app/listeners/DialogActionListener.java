package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.valrerel.musicplayer.activities.ErrorMsgActivity;
import com.valrerel.musicplayer.activities.ScanQRActivity;
import com.valrerel.musicplayer.utils.AppUpdater;
import com.valrerel.musicplayer.utils.DialogUtils;

import app.core.ErrorMsgHolder;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int action;
    public DialogActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                Result o = new Result(
                    DialogUtils.inputField.getText().toString().trim(), null, null, BarcodeFormat.QR_CODE);
                Intent i = CaptureManager.resultIntent(
                    new BarcodeResult(o, null), null);
                ((ScanQRActivity) ((ActionClickListener) target).target).setResult(Activity.RESULT_OK, i);
                ((ScanQRActivity) ((ActionClickListener) target).target).finish();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                ((AppUpdater) target).cancelled = true;
                break;
            case 4:
                ErrorMsgHolder errorsHolder = (ErrorMsgHolder) target;
                if (errorsHolder != null) {
                    ((ErrorMsgActivity) errorsHolder.target).finish();
                }
                break;
        }
    }
}
