package app.listeners;

import android.content.Intent;
import android.view.View;

import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.activities.WebviewActivity;
import com.valrerel.musicplayer.utils.UpdateChecker;

public final class SplashClickListener implements View.OnClickListener {
    public final int action;
    /** The Activity. */
    public final SplashActivity activity;
    public SplashClickListener(SplashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        int action = this.action;
        SplashActivity activity = this.activity;
        switch (action) {
            case 0:
                BackgroundTimerThread thread = activity.countDownThread;
                if (thread != null && thread.running) {
                    thread.interrupt();
                }
                break;
            case 1:
                UpdateChecker.loadServerConfig(activity, true, new UpdateConfigCallback(activity));
                break;
            case 2:
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("fun", 1);
                activity.startActivity(intent);
                break;
            default:
                Intent intent1 = new Intent(activity, WebviewActivity.class);
                intent1.putExtra("fun", 2);
                activity.startActivity(intent1);
                break;
        }
    }
}
