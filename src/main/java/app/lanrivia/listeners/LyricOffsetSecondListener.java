/*
 * Seek bar listener that positions the second lyric line horizontally, doing for lyricScroll2 what
 * the first-line listener does for lyricScroll1. Progress becomes the horizontal bias, the label
 * shows the percentage, and release saves the value per orientation.
 */
package app.lanrivia.listeners;

import android.content.res.Configuration;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class LyricOffsetSecondListener implements SeekBar.OnSeekBarChangeListener {
  public final LanriViaService service;
  public LyricOffsetSecondListener(LanriViaService service) {
    this.service = service;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    service.offsetSecondText.setText(progress + "%");
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) service.lyricScroll2.getLayoutParams();
    // Progress 25 gives a bias of 0.25, placing the line a quarter of the free space from its left
    // constraint.
    layoutParams.horizontalBias = progress / 100f;
    service.lyricScroll2.setLayoutParams(layoutParams);
    service.resetAutoHideTimer();
  }
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int offsetSecond = seekBar.getProgress();
    // Landscape saves under lyricOffsetSecond_land, and any other orientation under
    // lyricOffsetSecond.
    int orientation = service.orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      AppPreferences.prefsEditor.putInt("lyricOffsetSecond_land", offsetSecond).apply();
    } else {
      AppPreferences.prefsEditor.putInt("lyricOffsetSecond", offsetSecond).apply();
    }
  }
}
