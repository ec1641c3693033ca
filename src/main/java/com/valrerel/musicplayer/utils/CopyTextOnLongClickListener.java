/*
 * Long-press listener that copies the EditText's current text through AuthHelper.copyText, reading
 * it at press time, and returns true so the long click counts as handled.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import auth.AuthHelper;

public final class CopyTextOnLongClickListener implements View.OnLongClickListener {
    public final Context context;
    public final EditText editText;

    public CopyTextOnLongClickListener(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public final boolean onLongClick(View v) {
        String text = editText.getText().toString();
        AuthHelper.copyText(context, text);
        return true;
    }
}
