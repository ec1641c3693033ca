package app.listeners;

import android.app.Service;

import com.valrerel.musicplayer.fragment.LyricUpdateTask;
import com.valrerel.musicplayer.services.BulletLyricService;

/**
 * The pausable lyric ticker of the floating lyric services: while not paused it runs the owner's
 * LyricUpdateTask on the main thread every 100 ms, which finds the line playing now and shows it
 * (kind 1 for BulletLyricService, 2 for LanriViaService; both owners pass kind 0, so the owner's
 * type decides). A cancelled ticker stays done.
 */
public final class LyricTicker extends MainThreadTicker {
    public final Service owner;
    public final int kind;
    public final LyricUpdateTask task;
    public boolean done = false;

    public LyricTicker(Service owner, int kind) {
        // 100 ms between lyric updates.
        super(100);
        this.owner = owner;
        this.kind = kind;
        // The task kind follows the owner: 1 for a BulletLyricService, 2 for any other service.
        // The kind argument plays no part.
        this.task = new LyricUpdateTask(owner, owner instanceof BulletLyricService ? 1 : 2);
    }

    public final void start() {
        resume();
    }

    public final void pause() {
        stopTicks();
    }

    public final void resume() {
        // Once cancelled, start and resume do nothing.
        if (done) return;
        startTicks();
    }

    public final boolean isDone() {
        return done;
    }

    public final void cancel() {
        done = true;
        pause();
    }

    @Override
    protected void tick() {
        task.execute();
    }
}
