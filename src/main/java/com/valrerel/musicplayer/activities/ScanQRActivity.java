package com.valrerel.musicplayer.activities;

import scanner.DecodeMode;
import scanner.IntentFactory;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActionClickListener;
import app.util.AppUtils;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.valrerel.brownmusic.mpvl.R;

import callbacks.ResultCallback;

import app.core.ErrorMsgHolder;

public class ScanQRActivity extends AppCompatActivity {
    public IntentFactory captureManager;
    public DecoratedBarcodeView barcodeScannerView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.applyTheme(ScanQRActivity.this);
        AppUtils.applyStatusBarStyle(ScanQRActivity.this);
        setContentView(R.layout.activity_qrcode);
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        captureManager = new IntentFactory(this, barcodeScannerView);
        // Restores the saved orientation lock and intent options before decoding starts.
        captureManager.initializeFromIntent(getIntent(), bundle);
        IntentFactory intentFactory = captureManager;
        ErrorMsgHolder callback = intentFactory.callback;
        DecoratedBarcodeView decoratedBarcodeView = intentFactory.barcodeView;
        BarcodeView a = decoratedBarcodeView.a;
        ResultCallback barcodeCallback = new ResultCallback(14, decoratedBarcodeView, callback);
        // Single mode stops decoding after the first result, which goes to the callback wrapping
        // the capture handler.
        a.B = DecodeMode.SINGLE;
        a.C = barcodeCallback;
        // Starts decoding only after both the mode and the callback are set.
        a.k();
        TextView t = (TextView) findViewById(R.id.inputQRCode);
        t.setOnClickListener(new ActionClickListener(2, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        IntentFactory intentFactory = captureManager;
        // Marks the manager destroyed, stops its timer and drops queued messages so no callback
        // reaches this finished activity.
        intentFactory.destroyed = true;
        intentFactory.timer.cancel();
        intentFactory.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The scanner view gets first chance at the key, for example the volume keys for the
        // torch.
        return barcodeScannerView.onKeyDown(i, keyEvent) || super.onKeyDown(i, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        captureManager.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        captureManager.resume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        super.onSaveInstanceState(bundle, persistableBundle);
        // Saves the orientation lock so initializeFromIntent can restore it after recreation.
        bundle.putInt("SAVED_ORIENTATION_LOCK", captureManager.orientationLock);
    }
}
