/*
 * Runs when the MediaPlayer finishes a track. It marks the controller unprepared, stops progress
 * tracking and reports the buffering state. It then skips to the next item through the media
 * session callback, or replays the current item when repeat-one or looping is on.
 */
package app.playback;

import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	public final PlaybackController playbackController;

	public PlaybackCompletionListener(PlaybackController playbackController) {
		this.playbackController = playbackController;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		final PlaybackController controller = this.playbackController;
		controller.setPrepared(false);
		controller.progressTracker.stop();
		controller.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
		// Either flag alone is enough to replay instead of skipping.
		if(!controller.repeatOne && !controller.looping)
			controller.service.mediaSessionCallback.onSkipToNext();
		else {
			// replay the current item
			controller.preparedItem = null;
			controller.playItem(controller.currentItem);
		}
	}
}
