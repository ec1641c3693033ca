/*
 * Reacts to media-controller events for the floating lyric window. Metadata goes to the service,
 * playback state swaps the play/pause icon and starts, resumes or pauses the shared lyricTicker,
 * and queue changes refresh the play-queue adapter. The adapter is created here only if the browse
 * callback has not built one yet.
 */
package app.lanrivia.listeners;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.ImageView;

import app.listeners.LyricTicker;
import app.playqueue.FloatPlayingAdapter;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.services.LanriViaService;

import java.util.List;

public final class LanriViaControllerCallback extends MediaControllerCompat.Callback {
  public final LanriViaService service;
  public LanriViaControllerCallback(LanriViaService service) {
    this.service = service;
  }

  @Override
  public void onMetadataChanged(MediaMetadataCompat metadata) {
   // Metadata, including null, is passed straight to the service.
   service.updateMetadata(metadata);
  }

  @Override
  public void onPlaybackStateChanged(PlaybackStateCompat state) {
    super.onPlaybackStateChanged(state);
    Log.d("LanriViaService", "onPlaybackStateChanged: Called inside songsViewModel");
    if (state != null) {
      if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
        ((ImageView)service.floatView.findViewById(R.id.playPause)).setImageDrawable(service.getDrawable(R.drawable.round_pause_circle_float_24));
        // The ticker is created lazily on the first playing state, with a second argument of 0,
        // and started once; afterwards only a paused ticker is resumed, so repeated playing states
        // do nothing.
        if (service.lyricTicker == null) {
          service.lyricTicker = new LyricTicker(service, 0);
          service.lyricTicker.start();
        } else if (service.lyricTicker.isPaused()) {
          service.lyricTicker.resume();
        }
      } else {
        ((ImageView)service.floatView.findViewById(R.id.playPause)).setImageDrawable(service.getDrawable(R.drawable.round_play_circle_float_24));
        // Pauses only a ticker that is running; the icon changes either way.
        if (service.lyricTicker != null && !service.lyricTicker.isPaused()) {
          service.lyricTicker.pause();
        }
      }
    }
  }

  @Override
  public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
    super.onQueueChanged(queue);
    // A queue change that arrives before the browse connection builds the adapter from the
    // controller's queue; the incoming list then replaces the adapter's queue in place before the
    // refresh.
    if (service.playAdapter == null) {
      service.playAdapter = new FloatPlayingAdapter(service, service.playbackManager.mediaController.getQueue(), service.playController);
      service.playListView.setAdapter(service.playAdapter);
    }
    service.playAdapter.queue = queue;
    service.playAdapter.notifyDataSetChanged();
  }
  @Override
  public void onSessionDestroyed() {
    super.onSessionDestroyed();
  }
}
