package com.valrerel.musicplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Activity result callbacks of several owners, told apart by kind:
 * 9 OpenFileActivity, the storage/audio permission answer.
 * 10 WebviewActivity's file chooser: hands the picked files (or none) to the page's callback.
 */
public final class ActivityResultHandler implements ActivityResultCallback {
    public final int kind;
    public final Object owner;

    public ActivityResultHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object result) {
        // The result type depends on kind: Boolean for the permission answer (9), ActivityResult
        // for the file chooser (10).
        switch (kind) {
            case 9: {
                OpenFileActivity activity = (OpenFileActivity) owner;
                // A null result counts as a refusal.
                if (Boolean.TRUE.equals(result)) {
                    activity.showFragmentAndPlay();
                } else {
                    // Refused: the app's settings page, where the permission can still be given;
                    // the answer is checked again when it closes (ErrorMsgHolder kind 12).
                    Toast.makeText(activity, "需要读取音频的权限才能播放", Toast.LENGTH_SHORT).show();
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityLauncher.launch(settings);
                }
                break;
            }
            case 10: {
                WebviewActivity activity = (WebviewActivity) owner;
                ActivityResult activityResult = (ActivityResult) result;
                // A null callback means the page was already answered. Clearing it after the call
                // gives each chooser exactly one answer.
                if (activity.filePathCallback != null) {
                    // A cancelled pick yields null, which tells the page no file was chosen.
                    activity.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(activityResult.getResultCode(), activityResult.getData()));
                    activity.filePathCallback = null;
                }
                break;
            }
        }
    }
}
