/*
 * Seek bar listener for the lyric background's opacity: it shows the percentage, sets the
 * background alpha to progress divided by 80, and saves the raw progress once the drag ends.
 */
package app.lanrivia.listeners;

import android.widget.SeekBar;

import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class LyricOpacityListener implements SeekBar.OnSeekBarChangeListener {
  public final LanriViaService service;
  public LyricOpacityListener(LanriViaService service) {
    this.service = service;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    service.opacityText.setText(progress + "%");
    // Progress 40 gives an alpha of 0.5, and progress 80 gives full opacity.
    service.lyricBackground.setAlpha((float) (progress / 80.0));
    service.resetAutoHideTimer();
  }
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int opacity = seekBar.getProgress();
    AppPreferences.prefsEditor.putInt("lyricOpacity", opacity).apply();
  }
}
