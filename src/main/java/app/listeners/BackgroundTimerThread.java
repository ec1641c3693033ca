/*
 * Runs one of four sleeping timer jobs on a background thread, chosen by kind. Kind 0 is a splash
 * countdown that reports each second to SplashActivity's handler, and kind 1 is a one-second delay
 * that posts a task to a ModernPlayFragment's UI thread. Kind 2 is a configurable load timeout for
 * MpvPlayerAdapter, and any other kind is a fixed five-second delay for LanriViaService. Every job
 * sets running when it starts so callers can tell whether an interrupt is worthwhile. An interrupt
 * during a sleep drops the pending message, except in the countdown, which then sends its finish
 * message at once. The typed constructors fix the kind; kind 3 has no typed constructor and runs
 * the default job.
 */
package app.listeners;

import android.os.Message;

import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.fragment.ModernPlayFragment;
import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;
import app.playback.MpvPlayerAdapter;

public final class BackgroundTimerThread extends Thread {
    public int kind;
    public final Object target;
    /**
     * Set true when run starts, and set back to false only after a job finishes without being
     * interrupted.
     */
    public boolean running = false;

    public BackgroundTimerThread(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // SplashActivity 构造
    public BackgroundTimerThread(SplashActivity activity) {
        this(0, activity);
    }

    // ModernPlayFragment 构造
    public BackgroundTimerThread(ModernPlayFragment fragment) {
        this(1, fragment);
    }

    // LanriViaService 构造
    public BackgroundTimerThread(LanriViaService service) {
        this(4, service);
    }

    // MpvPlayerAdapter 构造
    public BackgroundTimerThread(MpvPlayerAdapter adapter) {
        this(2, adapter);
    }

    @Override
    public final void run() {
        switch (kind) {
            // Trace from countDownSecond 3: messages what=1 with arg1 3, 2 and 1 are sent a second
            // apart. At 0, a what=0 message follows after 100 ms, the field becomes -1, and the
            // loop ends after one more second.
            case 0: { // countDownSecond减1
                try {
                    running = true;
                    while (((SplashActivity) target).countDownSecond >= 0) {
                        Message message = new Message();
                        if (((SplashActivity) target).countDownSecond > 0) {
                            message.what = 1;
                            message.arg1 = ((SplashActivity) target).countDownSecond--;
                            ((SplashActivity) target).mainHandler.sendMessage(message);
                        } else {
                            message.what = 0;
                            sleep(100);
                            ((SplashActivity) target).mainHandler.sendMessage(message);
                            ((SplashActivity) target).countDownSecond = -1;
                        }
                        sleep(1000);
                    }
                    running = false;
                } catch (InterruptedException e) {
                    // When interrupted, the countdown still sends its what=0 finish message and
                    // sets the counter to -1, just as the normal end does.
                    Message message = new Message();
                    message.what = 0;
                    ((SplashActivity) target).mainHandler.sendMessage(message);
                    ((SplashActivity) target).countDownSecond = -1;
                }
                return;
            }
            case 1: { // ModernPlayFragment - 1秒后在主线程执行
                try {
                    running = true;
                    Thread.sleep(1000);
                    // getActivity is null once the fragment is detached, and then nothing is
                    // posted. The posted task receives this thread as its argument.
                    if (((ModernPlayFragment) target).getActivity() != null) {
                        ((ModernPlayFragment) target).getActivity().runOnUiThread(new com.valrerel.musicplayer.fragment.PostedTask(11, this));
                    }
                    running = false;
                } catch (InterruptedException ignored) {
                }
                return;
            }
            case 2: { // MpvPlayerAdapter - 等待 outOfLoadTime 后发送 200
                try {
                    running = true;
                    long duration = 10000;
                    try {
                        // outOfLoadTime is stored as a string of milliseconds, so "15000" waits 15
                        // seconds. A missing key gives "10000", and an unparsable value keeps the
                        // 10000 default set above.
                        duration = Long.parseLong(AppPreferences.prefs.getString("outOfLoadTime", "10000"));
                    } catch (Exception ignored) {
                    }
                    sleep(duration);
                    Message message = new Message();
                    message.what = 200;
                    ((MpvPlayerAdapter) target).handler.sendMessage(message);
                    running = false;
                } catch (InterruptedException ignored) {
                }
                return;
            }
            // Any kind not listed above is treated as LanriViaService with a fixed 5-second
            // delay.
            default: { // LanriViaService - 5秒
                try {
                    running = true;
                    sleep(5000);
                    Message message = new Message();
                    message.what = 200;
                    ((LanriViaService) target).handler.sendMessage(message);
                    running = false;
                } catch (InterruptedException ignored) {
                }
                return;
            }
        }
    }
}
