/*
 * Handles clicks on the floating lyric window's buttons, dispatched by view id. Transport buttons
 * forward skip, play and pause to the service's playback manager, and panel buttons flip
 * visibility flags kept on the service. Most branches restart the service's auto-hide timer first;
 * the lock, app-icon and close buttons do not.
 */
package app.lanrivia.listeners;

import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.services.LanriViaService;

public final class LanriViaButtonListener implements View.OnClickListener {
  public final LanriViaService service;
  public LanriViaButtonListener(LanriViaService service) {
    this.service = service;
  }

  @Override
  public final void onClick(View view) {
    Intent intent;
    switch (view.getId()) {
      case R.id.playPrevious:
        service.resetAutoHideTimer();
        service.playbackManager.getTransportControls().skipToPrevious();
        break;
      case R.id.playPause:
        service.resetAutoHideTimer();
        // Play/pause decides from the controller's current state: only STATE_PLAYING sends pause,
        // and any other state, such as paused or stopped, sends play.
        if (service.playbackManager.mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
          service.playbackManager.getTransportControls().pause();
        } else {
          service.playbackManager.getTransportControls().play();
        }
        break;
      case R.id.playNext:
        service.resetAutoHideTimer();
        service.playbackManager.getTransportControls().skipToNext();
        break;
      case R.id.playList:
        service.resetAutoHideTimer();
        // The list panel is toggled and the settings panel hidden, and the lyricSettings branch
        // does the reverse, so at most one of the two panels is open after either button.
        boolean listVisible = !service.playListVisible;
        if (listVisible) {
          service.floatView.findViewById(R.id.floatList).setVisibility(View.VISIBLE);
        } else {
          service.floatView.findViewById(R.id.floatList).setVisibility(View.GONE);
        }
        service.playListVisible = listVisible;
        service.setSettingsVisible(false);
        break;
      case R.id.barSettings:
        service.resetAutoHideTimer();
        service.setBarVisible(!service.barVisible);
        break;
      case R.id.lyricSettings:
        service.resetAutoHideTimer();
        service.setSettingsVisible(!service.settingsVisible);
        service.floatView.findViewById(R.id.floatList).setVisibility(View.GONE);
        service.playListVisible = false;
        break;
      case R.id.lyricCover:
      case R.id.lyricCover2:
        // Each press inverts the lock flag and hands the new value to applyLockState.
        service.lockState = !service.lockState;
        service.applyLockState(service.lockState);
        break;
      case R.id.appIcon:
        intent = new Intent(service, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
        break;
      case R.id.close:
        service.sendBroadcast(new Intent(service.getPackageName() + ".CLOSE_LYRIC"));
        break;
    }
  }
}
