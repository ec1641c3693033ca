/*
 * MediaPlayer buffering-update listener whose handler drops every reported percentage, leaving
 * buffering progress unused.
 */
package app.playback;

import android.media.MediaPlayer;

public final class BufferingUpdateNoOpListener implements MediaPlayer.OnBufferingUpdateListener {

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffering progress is ignored.
	}
}
