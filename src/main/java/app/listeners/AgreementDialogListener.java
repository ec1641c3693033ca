package app.listeners;

import android.content.DialogInterface;

import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class AgreementDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    /** The Activity. */
    public final SplashActivity activity;
    public AgreementDialogListener(SplashActivity activity,  int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        SplashActivity activity = this.activity;
        switch (action) {
            case 0: {
                AppPreferences.prefsEditor.putBoolean("isAgreeInfoUse", true).apply();
                activity.initialize();
                activity.bindViewsAndCheck();
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }
}
