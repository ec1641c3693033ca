/*
 * Holds one MediaPlayer for the service. playItem either starts an item that is already prepared,
 * or resets the player and prepares the new one asynchronously. Each change is published to the
 * service's media session through updatePlaybackState. The prepared flag and preparedItem track
 * what the player holds, and ProgressTracker republishes the position every second while it plays.
 */
package app.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valrerel.musicplayer.services.MusicService;

import app.listeners.BackgroundTimerThread;

/**
 * Plays queue items through android.media.MediaPlayer; PlaybackPreparedListener starts a prepared
 * item and PlaybackCompletionListener moves on (or replays with repeatOne or looping).
 */
public final class PlaybackController {
    public final MusicService service;
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public final ProgressTracker progressTracker = new ProgressTracker();
    public BackgroundTimerThread timerThread;
    public MediaSessionCompat.QueueItem currentItem;
    public MediaSessionCompat.QueueItem preparedItem;
    /**
     * prepared gates position reads: while it is false, the session gets position 0.
     */
    public boolean prepared;
    public boolean repeatOne;
    public boolean looping;
    public float speed = 1.0f;

    public PlaybackController(MusicService service) {
        this.service = service;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void playItem(MediaSessionCompat.QueueItem item) {
        currentItem = item;
        if (prepared && item.equals(preparedItem)) {
            startPlayback();
            return;
        }
        preparedItem = item;
        // Cleared before reset, so a state published while preparing reports position 0.
        setPrepared(false);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(service, item.getDescription().getMediaUri());
            // Listeners are set before prepareAsync so the prepared callback cannot be missed.
            mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this));
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateNoOpListener());
            mediaPlayer.prepareAsync();
            updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    public void startPlayback() {
        mediaPlayer.start();
        progressTracker.start();
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    public void updatePlaybackState(int state) {
        service.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, prepared ? mediaPlayer.getCurrentPosition() : 0, speed)
                .build());
    }

    /** Reports the position once a second while playing. */
    public final class ProgressTracker implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void start() {
            // Stopping first means repeated starts keep a single chain.
            stop();
            handler.postDelayed(this, 1000);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // The chain ends once the player is not playing, so a pause stops reports until
            // startPlayback runs again.
            if (mediaPlayer.isPlaying()) {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                handler.postDelayed(this, 1000);
            }
        }
    }
}
