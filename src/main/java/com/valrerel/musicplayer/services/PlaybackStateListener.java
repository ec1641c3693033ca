package com.valrerel.musicplayer.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valrerel.musicplayer.utils.AppPreferences;

import listeners.PlaybackNotification;

import app.util.AppUtils;

/**
 * Maps player state changes onto the media session and tears down the services when playback
 * stops.
 */
public final class PlaybackStateListener extends AppUtils {
    public final MusicService service;
    public final PlaybackNotification mediaSessionHelper;

    /** Songs skipped for an error one after another since the last one that played. */
    public int errorSkips;

    public PlaybackStateListener(MusicService musicService) {
        this.service = musicService;
        mediaSessionHelper = new PlaybackNotification(this);
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat event) {
        switch (event.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                errorSkips = 0;
                mediaSessionHelper.onPlaying(event);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                mediaSessionHelper.onPaused(event);
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                // Service is no longer playing.
                service.stopForeground(true);
                // 412 is the playback notification id. It is cancelled here because stopForeground
                // alone may leave it showing.
                service.notificationHelper.notificationManager.cancel(PlaybackNotification.NOTIFICATION_ID);
                service.isForeground = false;

                service.stopSelf();
                // Stop the desktop lyric services as well
                Intent lanriVia = new Intent(service, LanriViaService.class);
                Intent bulletLyric = new Intent(service, BulletLyricService.class);
                service.stopService(lanriVia);
                service.stopService(bulletLyric);
                break;
        }

        // This runs for every state, including ones with no case above.
        service.mediaSession.setPlaybackState(event);
    }

    @Override
    public void onError(RuntimeException e) {
        // When skipping errors is on, the error is not reported to the session, unless every song
        // of the queue has failed in turn (a looping order would go round them for ever).
        if (AppPreferences.prefs.getBoolean("isSkipError", false) && ++errorSkips < service.mediaSessionCallback.queue.size())
            service.mediaSessionCallback.onSkipToNext();
        else {
            errorSkips = 0;
            Bundle bundle = new Bundle();
            bundle.putString("ERR_MSG", e.toString());
            service.mediaSession.sendSessionEvent("PLAY_ERROR", bundle);
        }
    }
}
