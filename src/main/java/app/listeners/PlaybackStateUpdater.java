package app.listeners;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;

/**
 * A pausable periodic updater on the main thread. Every tick it moves the owner on with the
 * playback: MainActivity gets the current position for its progress bars, ClassicPlayFragment gets
 * a tick on its uiHandler to follow the lyric. Both owners pass kind 0; the owner's type decides.
 */
public final class PlaybackStateUpdater implements Runnable {
    public static final long INTERVAL = 200;
    public final Object owner;
    public final int kind;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean paused = true;

    public PlaybackStateUpdater(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void start() {
        resumeUpdates();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void pauseUpdates() {
        paused = true;
        handler.removeCallbacks(this);
    }

    public final void resumeUpdates() {
        handler.removeCallbacks(this);
        paused = false;
        handler.post(this);
    }

    @Override
    public final void run() {
        if (paused) return;
        if (owner instanceof MainActivity) {
            MainActivity activity = (MainActivity) owner;
            MediaControllerCompat controller = activity.viewModel.musicController.mediaController;
            PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
            if (state != null) {
                long position = state.getPosition();
                // The session reports the position at its last update; while playing it has moved
                // on by the time passed since then, at the playback speed.
                if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
                }
                activity.setPlayPosition(position);
            }
        } else {
            ((ClassicPlayFragment) owner).uiHandler.sendEmptyMessage(0);
        }
        handler.postDelayed(this, INTERVAL);
    }
}
