package app.listeners;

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
public final class PlaybackProgressTicker extends MainThreadTicker {
    public final Object owner;
    public final int kind;

    /**
     * kind is only stored: a MainActivity owner gets the position, and any other owner is cast to
     * ClassicPlayFragment.
     */
    public PlaybackProgressTicker(Object owner, int kind) {
        // 200 ms between updates.
        super(200);
        this.owner = owner;
        this.kind = kind;
    }

    public final void start() {
        resumeUpdates();
    }

    public final void pauseUpdates() {
        stopTicks();
    }

    public final void resumeUpdates() {
        startTicks();
    }

    /**
     * The position now: the session reports it at its last update; while playing it has moved on
     * by the time passed since then, at the playback speed.
     */
    public static long livePosition(PlaybackStateCompat state) {
        long position = state.getPosition();
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // Only while playing: 10000 ms reported 500 ms ago at speed 1.5 gives 10750. Other
            // states report the stored position.
            position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
        }
        return position;
    }

    @Override
    protected void tick() {
        if (owner instanceof MainActivity) {
            MainActivity activity = (MainActivity) owner;
            MediaControllerCompat controller = activity.viewModel.musicController.mediaController;
            // With no controller or no state yet, the tick does nothing and the next tick tries
            // again.
            PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
            if (state != null) {
                activity.setPlayPosition(livePosition(state));
            }
        } else {
            ((ClassicPlayFragment) owner).uiHandler.sendEmptyMessage(0);
        }
    }
}
