/*
 * Dialog button handler that calls UpdateChecker.checkUpdate with true and an ErrorMsgHolder built
 * from this listener. Right after that call returns, it stores the current news id as the last
 * one.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;

import app.core.ErrorMsgHolder;

public final class NewsUpdateClickListener implements DialogInterface.OnClickListener
{
    public final Context context;

    public NewsUpdateClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int i) {
        ErrorMsgHolder errorMsgHolder = new ErrorMsgHolder(22, this);
        UpdateChecker.checkUpdate(this.context, true, errorMsgHolder);
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
