/*
 * Runs on the given looper and dispatches messages by the mode fixed at construction. Mode 0
 * handles only message 200, resetting the lock from the auto-hide preference. Any other mode
 * handles 100, which shows the lyric at arg1, and 200, which refreshes the lyric. Other message
 * codes are ignored.
 */
package app.lanrivia.listeners;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class LanriViaHandler extends Handler {
  public final int mode;
  public final LanriViaService service;
  public LanriViaHandler(LanriViaService service, Looper looper, int mode) {
    super(looper);
    this.mode = mode;
    this.service = service;
  }

  @Override
  public final void handleMessage(Message message) {
    switch (mode) {
      case 0:
        switch (message.what) {
          case 200:
            // The lock is the inverse of the auto-hide preference: when the preference is true or
            // absent, lockState becomes false.
            service.lockState = !AppPreferences.prefs.getBoolean("isAutoHideLyric", true);
            service.applyLockState(service.lockState);
            break;
        }
        break;
      default:
        switch (message.what) {
          case 100:
            service.showLyricAt(message.arg1, true);
            break;
          case 200:
            service.refreshLyric();
            break;
        }
        break;
    }
  }
}
