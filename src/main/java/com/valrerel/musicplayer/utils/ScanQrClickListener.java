/*
 * Launches a QR scan in ScanQRActivity through the given ActivityResultLauncher, with scan options
 * chosen by mode.
 */
package com.valrerel.musicplayer.utils;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.valrerel.musicplayer.activities.ScanQRActivity;

import com.journeyapps.barcodescanner.ScanOptions;

public final class ScanQrClickListener implements View.OnClickListener {
    public final int mode;
    public final ActivityResultLauncher launcher;

    public ScanQrClickListener(ActivityResultLauncher launcher, int mode) {
        this.mode = mode;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            default:
                // Any mode other than 0 first dismisses the shared DialogUtils.dialog and turns
                // the scan beep on.
                DialogUtils.dialog.dismiss();
                {
                    ScanOptions opt = new ScanOptions();
                    // The orientation lock is off in both branches, so the scanner can turn with
                    // the device.
                    opt.addExtra("SCAN_ORIENTATION_LOCKED", false);
                    opt.setCaptureActivity(ScanQRActivity.class);
                    opt.addExtra("BEEP_ENABLED", true);
                    launcher.launch(opt);
                }
                break;
            case 0:
                {
                    ScanOptions opt = new ScanOptions();
                    opt.addExtra("SCAN_ORIENTATION_LOCKED", false);
                    opt.setCaptureActivity(ScanQRActivity.class);
                    // Mode 0 leaves any open dialog alone and launches with the beep disabled.
                    opt.addExtra("BEEP_ENABLED", false);
                    launcher.launch(opt);
                }
                break;
        }
    }
}
