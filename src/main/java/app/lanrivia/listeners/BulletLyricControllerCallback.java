/*
 * Drives the bullet lyric service from media-controller events: a metadata change can advance the
 * lyric, and playback state starts, resumes or pauses the service's lyric ticker. The ticker lives
 * on the service in bulletLyricHelper, so this callback and the service share one instance.
 */
package app.lanrivia.listeners;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import app.listeners.LyricTicker;

import com.valrerel.musicplayer.services.BulletLyricService;

public final class BulletLyricControllerCallback extends MediaControllerCompat.Callback {
  public final BulletLyricService service;

  public BulletLyricControllerCallback(BulletLyricService service) {
    this.service = service;
  }

  @Override
  public void onMetadataChanged(MediaMetadataCompat metadata) {
    if (metadata != null) {
      metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
      metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
      // Advances only when the loader holds exactly one line; with zero or several lines nothing
      // happens.
      if (service.lyricLoader.lyricList.size() == 1) {
        service.showNextLyric();
      }
    }
  }

  @Override
  public void onPlaybackStateChanged(PlaybackStateCompat state) {
    super.onPlaybackStateChanged(state);
    Log.d("BulletLyricService", "onPlaybackStateChanged: Called inside songsViewModel");
    if (state != null) {
      if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
        // The ticker is built lazily on the first playing state, with a second argument of 0, and
        // started once; later playing states only resume it when it is paused, so a running ticker
        // is never started twice.
        if (service.bulletLyricHelper == null) {
          service.bulletLyricHelper = new LyricTicker(service, 0);
          service.bulletLyricHelper.start();
        } else if (service.bulletLyricHelper.isPaused()) {
          service.bulletLyricHelper.resume();
        }
      } else {
        // Pauses only a ticker that is running; a paused one is left alone.
        if (service.bulletLyricHelper != null && !service.bulletLyricHelper.isPaused()) {
          service.bulletLyricHelper.pause();
        }
      }
    }
  }
  @Override
  public void onSessionDestroyed() {
    super.onSessionDestroyed();
  }
}
