/*
 * Sets the status-bar text colour and inflates the error layout, then passes this activity, false
 * and an ErrorMsgHolder(10, this) to ErrorDialogUtils.showError, which shows the error dialog.
 */
package com.valrerel.musicplayer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.ErrorDialogUtils;

import app.core.ErrorMsgHolder;

/**
 * Shows the error message screen.
 */
public class ErrorMsgActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.applyStatusBarTextColor(ErrorMsgActivity.this);
        setContentView(R.layout.activity_error_msg);
        ErrorDialogUtils.showError(this, false, new ErrorMsgHolder(10, ErrorMsgActivity.this));
    }


}
