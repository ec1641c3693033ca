/*
 * Runs once the MediaPlayer has prepared. It interrupts the background timer thread if that thread
 * is running, marks the controller prepared and starts playback.
 */
package app.playback;

import android.media.MediaPlayer;

import app.listeners.BackgroundTimerThread;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
	public final PlaybackController playbackController;

	public PlaybackPreparedListener(PlaybackController playbackController) {
		this.playbackController = playbackController;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		final PlaybackController controller = this.playbackController;
		final BackgroundTimerThread timer = controller.timerThread;
		if(timer != null && timer.running)
			timer.interrupt();
		controller.setPrepared(true);
		controller.startPlayback();
		final MediaPlayer mediaPlayer = controller.mediaPlayer;
		// The controller's stored speed is applied after playback starts. The player's current
		// PlaybackParams are reused so that only the speed changes.
		mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(controller.speed));
	}
}
