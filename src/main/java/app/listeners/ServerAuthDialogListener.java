package app.listeners;

import android.content.DialogInterface;

import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.utils.AppPreferences;

import auth.AuthHelper;

public final class ServerAuthDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MultiLongClickListener host;
    public ServerAuthDialogListener(MultiLongClickListener host,  int action) {
        this.action = action;
        this.host = host;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            default:
                AuthHelper.copyText((SplashActivity) host.target, AppPreferences.getUuid());
                break;
        }
    }
}
