/*
 * Runs a one-shot delayed job for the classic play page on a background thread, chosen by mode.
 * Mode 0 waits 500 ms and then posts a PostedTask to the UI thread if the fragment still has an
 * activity. Any other mode sends message 201 to the fragment's handler after 600 ms and message
 * 200 another 3000 ms later. running is set while the job sleeps and sends; an interrupt returns
 * at once without resetting it.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Message;

public final class DelayedMessageThread extends Thread {
    public final ClassicPlayFragment fragment;
    public boolean running = false;
    public int mode;

    public DelayedMessageThread(ClassicPlayFragment classicPlayFragment) {
        this(classicPlayFragment, 0);
    }

    public DelayedMessageThread(ClassicPlayFragment classicPlayFragment, int i) {
        this.mode = i;
        this.fragment = classicPlayFragment;
    }

    /**
     * The Object argument is ignored; this constructor only selects mode 1.
     */
    public DelayedMessageThread(ClassicPlayFragment classicPlayFragment, Object obj) {
        this(classicPlayFragment, 1);
    }

    @Override
    public final void run() {
        ClassicPlayFragment classicPlayFragment = this.fragment;
        switch (mode) {
            case 0:
                try {
                    this.running = true;
                    sleep(500);
                    // A page closed in the meantime has no activity and nothing to centre.
                    android.app.Activity activity = classicPlayFragment.getActivity();
                    if (activity != null) activity.runOnUiThread(new PostedTask(8, this));
                    this.running = false;
                    return;
                } catch (InterruptedException unused) {
                    return;
                }
            default:
                try {
                    this.running = true;
                    sleep(600);
                    Message message = new Message();
                    message.what = 201;
                    // Messages go through the fragment's handler, so the work for 201 and 200 runs
                    // on that handler's looper, not on this thread.
                    classicPlayFragment.handler.sendMessage(message);
                    sleep(3000);
                    Message message2 = new Message();
                    message2.what = 200;
                    classicPlayFragment.handler.sendMessage(message2);
                    this.running = false;
                    return;
                } catch (InterruptedException unused2) {
                    return;
                }
        }
    }
}
