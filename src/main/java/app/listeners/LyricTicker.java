package app.listeners;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import com.valrerel.musicplayer.fragment.LyricUpdateTask;
import com.valrerel.musicplayer.services.BulletLyricService;

/**
 * The pausable lyric ticker of the floating lyric services: while not paused it runs the owner's
 * LyricUpdateTask on the main thread every 100 ms, which finds the line playing now and shows it
 * (kind 1 for BulletLyricService, 2 for LanriViaService; both owners pass kind 0, so the owner's
 * type decides). A cancelled ticker stays done.
 */
public final class LyricTicker implements Runnable {
    public static final long INTERVAL = 100;
    public final Service owner;
    public final int kind;
    public final LyricUpdateTask task;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean paused = true;
    public boolean done = false;

    public LyricTicker(Service owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        this.task = new LyricUpdateTask(owner, owner instanceof BulletLyricService ? 1 : 2);
    }

    public final void start() {
        resume();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void pause() {
        paused = true;
        handler.removeCallbacks(this);
    }

    public final void resume() {
        if (done) return;
        handler.removeCallbacks(this);
        paused = false;
        handler.post(this);
    }

    public final boolean isDone() {
        return done;
    }

    public final void cancel() {
        done = true;
        pause();
    }

    @Override
    public final void run() {
        if (paused) return;
        task.execute();
        handler.postDelayed(this, INTERVAL);
    }
}
