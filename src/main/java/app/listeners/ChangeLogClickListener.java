package app.listeners;

import android.view.View;

import com.valrerel.musicplayer.activities.AboutActivity;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class ChangeLogClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public ChangeLogClickListener(AboutActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        DialogUtils.openUrl(activity,
            AppPreferences.getServerConfig().changeLog, true);
    }
}
