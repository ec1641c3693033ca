/*
 * Decides what SplashActivity does after the server configuration is refreshed. On success it
 * shows the news board, starts a forced update download, or begins the splash countdown. On
 * failure it shows a long toast.
 */
package app.listeners;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.ConfigCallback;

public final class UpdateConfigCallback implements ConfigCallback {
    public final SplashActivity activity;

    public UpdateConfigCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean success) {
        SplashActivity a = activity;
        if (success) {
            Data.ServerConfig config = AppPreferences.getServerConfig();
            // The news board with disableMsg appears when the config is disabled, when enabledV is
            // above 275, or when loadOnlineFlag is false. For example, enabledV 280 shows the
            // board, and neither the download nor the countdown starts here.
            if (!config.enabled || 275 < AppPreferences.getServerConfig().enabledV || !config.loadOnlineFlag) {
                AlertDialog.Builder builder = new AlertDialog.Builder(a)
                        .setTitle(R.string.newsBoard)
                        .setMessage(config.disableMsg)
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(true);
                builder.create();
                builder.show();
            } else if (config.forceUpdate && 275 < AppPreferences.getServerConfig().forceUpdateV) {
                a.downloadUpdate();
            } else {
                a.startCountDown();
            }
        } else {
            Toast.makeText(a, "更新配置时遇到问题，如您网络正常请试试官网能否正常打开，或前往吐个槽反馈", Toast.LENGTH_LONG).show();
        }
    }
}
