/*
 * Posts itself to a main-looper handler, so each posted tick runs on the main thread whichever
 * thread started the ticker.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;

/**
 * A pausable periodic task on the main thread: while not paused, tick() runs every interval.
 * Starts paused.
 */
public abstract class MainThreadTicker implements Runnable {
    public final long interval;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean paused = true;

    protected MainThreadTicker(long interval) {
        this.interval = interval;
    }

    protected abstract void tick();

    public final boolean isPaused() {
        return paused;
    }

    protected final void stopTicks() {
        paused = true;
        handler.removeCallbacks(this);
    }

    protected final void startTicks() {
        // Clearing pending posts first keeps a restart from running two chains at double the rate.
        handler.removeCallbacks(this);
        paused = false;
        handler.post(this);
    }

    @Override
    public final void run() {
        // If tick stops the ticker, the delayed post below still reposts, and this check ends the
        // chain.
        if (paused) return;
        tick();
        handler.postDelayed(this, interval);
    }
}
