package com.valrerel.musicplayer.utils;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.valrerel.musicplayer.activities.ScanQRActivity;

import scanner.ScanRequest;

public final class ScanQrClickListener implements View.OnClickListener {
    public final int mode;
    public final ActivityResultLauncher launcher;

    public ScanQrClickListener(ActivityResultLauncher launcher, int mode) {
        this.mode = mode;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 starts the scan with the beep off; every other mode dismisses the current dialog
        // first and starts the scan with the beep on.
        switch (mode) {
            default:
                DialogHelper.currentDialog.dismiss();
                {
                    ScanRequest opt = new ScanRequest();
                    // Both branches leave orientation unlocked and open ScanQRActivity; only the
                    // beep flag and the dismiss step differ.
                    opt.extras.put("SCAN_ORIENTATION_LOCKED", false);
                    opt.activityClass = ScanQRActivity.class;
                    opt.extras.put("BEEP_ENABLED", true);
                    launcher.launch(opt);
                }
                break;
            case 0:
                {
                    ScanRequest opt = new ScanRequest();
                    opt.extras.put("SCAN_ORIENTATION_LOCKED", false);
                    opt.activityClass = ScanQRActivity.class;
                    opt.extras.put("BEEP_ENABLED", false);
                    launcher.launch(opt);
                }
                break;
        }
    }
}
