/*
 * Hosts a ZXing barcode scanner. A CaptureManager drives the DecoratedBarcodeView, and the
 * activity forwards its resume, pause, destroy and save-state events to the manager and its key
 * events to the view. Tapping the inputQRCode text triggers ActionClickListener mode 2.
 */
package com.valrerel.musicplayer.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActionClickListener;
import app.util.AppUtils;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.valrerel.brownmusic.mpvl.R;

public class ScanQRActivity extends AppCompatActivity {
    public CaptureManager captureManager;
    public DecoratedBarcodeView barcodeScannerView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.applyTheme(ScanQRActivity.this);
        AppUtils.applyStatusBarStyle(ScanQRActivity.this);
        setContentView(R.layout.activity_qrcode);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        captureManager = new CaptureManager(this, barcodeScannerView);
        // This reads the scan options from the launching intent and restores any saved state from
        // the bundle before decoding starts.
        captureManager.initializeFromIntent(getIntent(), bundle);
        // Single mode stops decoding after the first result, which goes to the capture manager's
        // callback and comes back as this activity's result.
        captureManager.decode();
        TextView t = (TextView) findViewById(R.id.inputQRCode);
        t.setOnClickListener(new ActionClickListener(2, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The scanner view sees each key first; only keys it does not handle reach the default
        // handling.
        return barcodeScannerView.onKeyDown(i, keyEvent) || super.onKeyDown(i, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The capture manager opens the camera in onResume and releases it in onPause, so these
        // forwarded calls tie the camera to the visible screen.
        captureManager.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        captureManager.onSaveInstanceState(bundle);
    }
}
