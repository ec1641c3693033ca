/*
 * On the button press, stores the current UpdateChecker news id as the last news id, without
 * showing anything.
 */
package com.valrerel.musicplayer.utils;

import android.content.DialogInterface;

public final class DismissOnClick implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, final int i)
    {
        AppPreferences.setLastNewsId(UpdateChecker.news.id);
    }
}
