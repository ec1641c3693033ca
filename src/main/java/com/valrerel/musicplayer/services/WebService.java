/*
 * Runs the app's web server as a foreground service and backs a Quick Settings tile that toggles
 * it. startServer builds the server for the device's Wi-Fi IPv4 address and records the result in
 * the isEnableWebServer preference. On success it posts a notification that shows the address.
 * stopServer, onDestroy and the tile's off branch shut the server down and clear the preference.
 * After each start or stop the tile is refreshed, and onStartListening sets its state from
 * server.isAlive().
 */
package com.valrerel.musicplayer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.playback.SongListStore;

import listeners.WebServer;

import java.io.IOException;

public class WebService extends TileService {
    public WebServer server = null;
    public NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing, so later runs keep the existing
        // settings.
        if (notificationManager.getNotificationChannel("WebServerNotification") == null) {
            NotificationChannel mChannel = new NotificationChannel("WebServerNotification", "WebServerNotification", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("WebServer Info");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public int startServer() {
        WifiManager wm = (WifiManager) this.getSystemService(WIFI_SERVICE);
        int IPAddress = wm.getConnectionInfo().getIpAddress();
        // getIpAddress holds the first octet in its lowest byte, so 0x0100A8C0 becomes
        // 192.168.0.1.
        String ip = (IPAddress & 0xFF) + "." +
                ((IPAddress >> 8) & 0xFF) + "." +
                ((IPAddress >> 16) & 0xFF) + "." +
                ((IPAddress >> 24) & 0xFF);
        server = new WebServer(this, ip);
        String address;
        try {
            server.assetManager = getAssets();
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
            address = ip + ":" + 8068;
            Log.e("WebServer", address);
            AppPreferences.prefsEditor.putBoolean("isEnableWebServer", false).apply();
            this.stopSelf();
            return -1;
        }
        AppPreferences.prefsEditor.putBoolean("isEnableWebServer", true).apply();
        // Port 8068 appears only in the displayed URL and the log line; it is not passed to
        // WebServer here.
        address = "http://IP:PORT/".replace("IP", ip).replace("PORT", String.valueOf(8068));
        Intent turnoff = new Intent();
        turnoff.setAction(getPackageName() + ".WEB_OFF");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(address));
        Intent settingIntent = new Intent(this, MainActivity.class);
        settingIntent.putExtra("pageId", 2);
        // All three pending intents use request code 0 but stay distinct because their intents
        // differ in action, data or component.
        PendingIntent inSetting = PendingIntent.getActivity(this, 0, settingIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent off = PendingIntent.getBroadcast(this, 0, turnoff, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent openUrl = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder nb = new Notification.Builder(this, "WebServerNotification")
                .setContentTitle(getString(R.string.webservsr_running))
                .setContentText(getString(R.string.title_url) + address)
                .setSmallIcon(R.drawable.round_remote_white_24)
                .setContentIntent(inSetting)
                .addAction(new Notification.Action.Builder(null, getString(R.string.openUrl), openUrl).build())
                .addAction(new Notification.Action.Builder(null, getString(R.string.stop), off).build());
        Notification serviceNotification = nb.build();
        // Foreground id 418 keeps the notification up while the server runs; stopForeground(true)
        // in onDestroy or onClick removes it.
        startForeground(418, serviceNotification);
        return 0;
    }

    public void stopServer() {
        if (server != null) {
            // Closes the server socket and all connections, then waits for the server thread
            server.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        // Asks the system to call onStartListening so the tile reflects whether the server
        // started.
        requestListeningState(WebService.this, new ComponentName(this, WebService.class.getName()));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopServer();
        stopForeground(true);
        AppPreferences.prefsEditor.putBoolean("isEnableWebServer", false).apply();
        requestListeningState(WebService.this, new ComponentName(this, WebService.class.getName()));
        super.onDestroy();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onStartListening() {
        // Active only when a server object exists and reports itself alive; a stopped server left
        // in the field counts as inactive.
        if (server != null && server.isAlive())
            getQsTile().setState(Tile.STATE_ACTIVE);
        else
            getQsTile().setState(Tile.STATE_INACTIVE);
        getQsTile().updateTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onClick() {
        // Preferences and the song list are set up here because the tile can be clicked while no
        // app screen has run; prefsEditor is used just below.
        AppPreferences.init(this.getApplication());
        SongListStore.refresh();
        // Toggles on the tile's shown state, not on the server object.
        if (getQsTile().getState() == Tile.STATE_INACTIVE) {
            int code = startServer();
            if (code == 0)
                getQsTile().setState(Tile.STATE_ACTIVE);
            else
                getQsTile().setState(Tile.STATE_INACTIVE);
        } else {
            // Same teardown as onDestroy, done directly so the tile can be updated within this
            // click.
            stopServer();
            stopForeground(true);
            AppPreferences.prefsEditor.putBoolean("isEnableWebServer", false).apply();
            stopSelf();
            getQsTile().setState(Tile.STATE_INACTIVE);
        }
        getQsTile().updateTile();
    }
}
