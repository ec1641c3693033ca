package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

import app.util.CryptoUtils;

public final class AuthCodeDialogListener implements DialogInterface.OnClickListener {
    public  final MultiLongClickListener host;
    public AuthCodeDialogListener(MultiLongClickListener host) {
        this.host = host;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MultiLongClickListener host = this.host;
        try {
            if (AppPreferences.getUuid().equals(CryptoUtils.decrypt(DialogUtils.inputField.getText().toString().trim(),
                "" +
                    "" +
                    "" +
                    ""))) {
                Data.ServerConfig serverConfig = AppPreferences.getServerConfig();
                serverConfig.enabled = true;
                serverConfig.loadOnlineFlag=true;
                AppPreferences.prefsEditor.putString("ServerConfig", new Gson().toJson(serverConfig)).apply();
                Toast.makeText((SplashActivity) host.target, "授权成功，重启生效", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText((SplashActivity) host.target, "授权码错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText((SplashActivity) host.target, "授权码错误", Toast.LENGTH_SHORT).show();
        }
    }
}
