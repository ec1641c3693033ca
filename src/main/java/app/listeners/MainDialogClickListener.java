/*
 * Handles button clicks for MainActivity dialogs, chosen by kind. Kinds 0 and 2 dismiss the
 * dialog, kind 1 scrolls the play queue to the first failed song, and kind 3 saves the isSkipError
 * preference.
 */
package app.listeners;

import android.content.DialogInterface;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.utils.AppPreferences;
import app.util.AppUtils;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1: // 滚动到第一首出错的歌曲
                MainActivity a = activity;
                final int index = a.queueAdapter.indexOfErrorItem();
                // indexOfErrorItem returns -1 when no queue item has an error, and then the list
                // stays where it is. Otherwise the failed item is placed 80 dp below the top of
                // the list.
                if (index != -1) {
                    a.queueListView.smoothScrollToPositionFromTop(index, AppUtils.dpToPx(a, 80.0F));
                }
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                // apply writes the flag asynchronously, so the click handler does not block the UI
                // thread.
                AppPreferences.prefsEditor.putBoolean("isSkipError", true).apply();
                break;
        }
    }
}
