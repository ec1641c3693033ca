package app.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerel.musicplayer.activities.MainActivity;

/**
 * The broadcasts the main screen follows: the cache progress of the playing stream (the mini
 * progress bar's secondary progress, extra "p" in percent) and the web server notification's stop
 * action.
 */
public final class MainBroadcastReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public MainBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions are the package name plus a suffix.
        if ((context.getPackageName() + ".CACHE_PROGRESS").equals(action)) {
            int percent = intent.getIntExtra("p", 0);
            // Goes through long so max * percent cannot overflow int: max 1000 at 45 gives 450. A
            // missing "p" counts as 0.
            activity.miniProgressBar.setSecondaryProgress((int) ((long) activity.miniProgressBar.getMax() * percent / 100));
        } else if ((context.getPackageName() + ".WEB_OFF").equals(action)) {
            activity.setWebServerEnabled(false);
        }
    }
}
