/*
 * Media-browser callbacks for the bullet lyric service: a disconnect clears the service's lyric,
 * while the child-load and connect hooks only log.
 */
package app.lanrivia.listeners;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import androidx.annotation.NonNull;

import app.playback.MediaBrowserHelper;

import com.valrerel.musicplayer.services.BulletLyricService;

import java.util.List;

public final class BulletLyricBrowseCallback extends MediaBrowserHelper {
  public final BulletLyricService service;
  public BulletLyricBrowseCallback(BulletLyricService service, Context context) {
    super(context);
    this.service = service;
  }
  /**
   * Logs the item count, then throws IllegalStateException if the inherited mediaController field
   * is still null, so children that arrive before a controller exists fail loudly instead of being
   * ignored.
   */
  @Override
  public void onChildrenLoaded(@NonNull List<MediaBrowserCompat.MediaItem> list) {
    Log.d("BulletLyricService", "onChildrenLoaded:  in songsViewModel: MediaItems size" + list.size());
    if (mediaController == null) {
      throw new IllegalStateException("MediaController is null!");
    }
  }
  @Override
  public void onConnected(MediaControllerCompat mediaController) {
    Log.e("BulletLyricService", "onConnected: Called");
  }
  @Override
  public void onDisconnected() {
    service.resetLyric();
  }
}
