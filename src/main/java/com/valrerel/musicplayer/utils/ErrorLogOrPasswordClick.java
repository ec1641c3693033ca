/*
 * Dialog button handler with two modes, chosen by the constructor used. In mode 0 it opens a named
 * file from the external cache log folder in a text viewer through a FileProvider URI, then
 * finishes the activity held by the payload. In mode 1 it checks the password typed into
 * DialogUtils.inputField. On a match it logs in the given user; otherwise it shows an error and
 * prompts again with the same callback. fileName and payload mean different things in each mode.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PathUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.ErrorMsgActivity;

import app.core.ErrorMsgHolder;
import app.util.CryptoUtils;

import java.io.File;

public final class ErrorLogOrPasswordClick implements DialogInterface.OnClickListener {
    public final String fileName;
    public final Context context;
    public final Object payload;
    public final int mode;

    public ErrorLogOrPasswordClick(String fileName, Context context, ErrorMsgHolder errorMsgHolder) {
        this.mode = 0;
        this.fileName = fileName;
        this.context = context;
        this.payload = errorMsgHolder;
    }

    /**
     * Mode 1: fileName holds the user name and payload holds the login callback.
     */
    public ErrorLogOrPasswordClick(Context context, String username, ResultCallback resultCallback) {
        this.mode = 1;
        this.context = context;
        this.fileName = username;
        this.payload = resultCallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.mode) {
            case 0:
                File file = new File(PathUtils.getExternalAppCachePath() + "/log/" + this.fileName);
                Intent open = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                open.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the FileProvider URI.
                open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The package name itself is used as the FileProvider authority, so the manifest's
                // provider must declare exactly that authority.
                open.setDataAndType(FileProvider.getUriForFile(this.context, this.context.getPackageName(), file), "text/plain");
                this.context.startActivity(open);
                // In mode 0 the payload always comes from the first constructor. Its target is
                // cast to ErrorMsgActivity, and a null holder simply skips finishing.
                ErrorMsgHolder errorMsgHolder = (ErrorMsgHolder) this.payload;
                if (errorMsgHolder != null) {
                    ((ErrorMsgActivity) errorMsgHolder.target).finish();
                    return;
                }
                return;

            default:
                // The trimmed input plus a fixed suffix is hashed and compared with a fixed
                // digest. A mismatch shows a toast and reopens the prompt, so the user can retry
                // any number of times.
                String strS = CryptoUtils.hash(DialogUtils.inputField.getText().toString().trim() + "musicPlayerSalt");
                if (strS.equals("527231abbce1b9f3664fef24ef8c761eadaaa354b66fed8633b15c1e7be826cd")) {
                    UserSession.login(this.context, this.fileName, false, (ResultCallback) this.payload);
                    return;
                } else {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, R.string.wrongPass, 0).show();
                    UserSession.promptPassword(this.context, (ResultCallback) this.payload);
                    return;
                }
        }
    }
}
