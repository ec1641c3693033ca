package app.listeners;

import android.view.View;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class LicenseClickListener implements View.OnClickListener {
    public final com.valrerel.musicplayer.activities.AboutActivity activity;
    public LicenseClickListener(com.valrerel.musicplayer.activities.AboutActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        DialogUtils.openUrl(activity,
            AppPreferences.getServerConfig().openSourceOnline
            ? AppPreferences.getServerConfig().openSource
            : "file:android_asset/wap/license.html", true);
    }
}
