/*
 * Media-browser callbacks for the floating lyric window: once connected, it fills the window's
 * play-queue list from the controller's queue and scrolls to the current track, and on disconnect
 * it clears the lyric.
 */
package app.lanrivia.listeners;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import androidx.annotation.NonNull;

import app.playback.MediaBrowserHelper;
import app.playqueue.FloatPlayingAdapter;
import app.util.AppUtils;

import com.valrerel.musicplayer.services.LanriViaService;

import java.util.List;

public final class LanriViaBrowseCallback extends MediaBrowserHelper {
  public final LanriViaService service;
  public LanriViaBrowseCallback(LanriViaService service, Context context) {
    super(context);
    this.service = service;
  }

  /**
   * Throws if children load before the inherited controller is set, rather than ignoring them.
   */
  @Override
  public void onChildrenLoaded(@NonNull List<MediaBrowserCompat.MediaItem> list) {
    Log.d("LanriViaService", "onChildrenLoaded:  in songsViewModel: MediaItems size" + list.size());
    if (mediaController == null) {
      throw new IllegalStateException("MediaController is null!");
    }
  }
  @Override
  public void onConnected(MediaControllerCompat mediaController) {
    Log.e("LanriViaService", "onConnected: Called");
    // setup playlist
    service.playAdapter = new FloatPlayingAdapter(service, service.playbackManager.mediaController.getQueue(), service.playController);
    service.playListView.setAdapter(service.playAdapter);

    // 更新playAdapter
    String mediaId = service.playbackManager.mediaController.getMetadata().getDescription().getMediaUri().toString();
    FloatPlayingAdapter.currentUrl = mediaId;
    service.playAdapter.notifyDataSetChanged();
    // Scrolls so the current row sits 40 dp below the list's top edge.
    service.playListView.setSelectionFromTop(service.playAdapter.currentIndex(), AppUtils.dpToPx(service, 40));

  }
  @Override
  public void onDisconnected() {
    service.resetLyric();
  }
}
