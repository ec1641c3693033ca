/*
 * Service that does no work; any attempt to bind it gets an UnsupportedOperationException.
 */
package com.valrerel.musicplayer.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WidgetService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
