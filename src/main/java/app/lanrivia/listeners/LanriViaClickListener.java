/*
 * Click handler whose mode picks its job. Mode 0 serves the settings panel: it changes text size,
 * colour and stored lyric preferences, then reapplies the style. Any other mode scrolls the
 * play-queue list back to the current track.
 */
package app.lanrivia.listeners;

import android.view.View;

import app.util.AppUtils;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class LanriViaClickListener implements View.OnClickListener {
  public final LanriViaService service;
  public final int mode;
  public LanriViaClickListener(LanriViaService service, int mode) {
    this.mode = mode;
    this.service = service;
  }

  @Override
  public final void onClick(View view) {
    switch (mode) {
      case 0:
        service.resetAutoHideTimer();
        switch (view.getId()) {
          // Text size moves in steps of 2 and changes only while above 10 (smaller) or below 30
          // (larger); from 14, two presses on smaller give 10, and a third does nothing.
          case R.id.smallerText:
            int small = service.textSize;
            if (small > 10) {
              service.textSize = small - 2;
            }
            break;
          case R.id.largerText:
            int large = service.textSize;
            if (large < 30) {
              service.textSize = large + 2;
            }
            break;
          case R.id.autoHide:
            // The default of true must match the one LanriViaHandler reads, or the two would
            // disagree when the key is missing.
            final boolean autoHide = !AppPreferences.prefs.getBoolean("isAutoHideLyric", true);
            AppPreferences.prefsEditor.putBoolean("isAutoHideLyric", autoHide).apply();
            service.refreshSettings();
            break;
          case R.id.showTranslate:
            final boolean translate = !AppPreferences.isLyricTranslateEnabled();
            AppPreferences.prefsEditor.putBoolean("lyricTranslatePolicy", translate).apply();
            service.refreshSettings();
            break;
          case R.id.offlineMode:
            final boolean offline = !AppPreferences.isOfflineMode();
            AppPreferences.prefsEditor.putBoolean("isOfflineMode", offline).apply();
            service.refreshSettings();
            break;
          case R.id.singleLineStyle:
            // Cycles the stored style through 0, 1, 2 and back to 0, written as a string, so a
            // stored 2 becomes "0".
            int style = AppPreferences.getSingleLineStyle();
            AppPreferences.prefsEditor.putString("useSingleLineStyleV2", String.valueOf((style + 1) % 3)).apply();
            service.refreshSettings();
            break;
          // Colour ids map to indexes out of visual order: red 0, blue 1, green 2, yellow 3,
          // purple 4.
          case R.id.color_red:
            service.colorIndex = 0;
            break;
          case R.id.color_green:
            service.colorIndex = 2;
            break;
          case R.id.color_blue:
            service.colorIndex = 1;
            break;
          case R.id.color_yellow:
            service.colorIndex = 3;
            break;
          case R.id.color_purple:
            service.colorIndex = 4;
            break;
        }
        // Runs after every id in mode 0, including the preference toggles and unknown ids, so the
        // style is reapplied with the current size and colour each time.
        service.applyStyle(service.textSize, service.colorIndex);
        break;
      default:
        // Smoothly scrolls so the current row ends 40 dp below the list's top.
        service.playListView.smoothScrollToPositionFromTop(service.playAdapter.currentIndex(), AppUtils.dpToPx(service, 40));
        break;
    }
  }
}
