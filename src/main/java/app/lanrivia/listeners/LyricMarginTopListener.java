/*
 * Seek bar listener for the first lyric line's top margin. Dragging updates the percentage label
 * and the line's margin live and restarts auto-hide; releasing stores the value under a portrait
 * or landscape preference key.
 */
package app.lanrivia.listeners;

import android.content.res.Configuration;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class LyricMarginTopListener implements SeekBar.OnSeekBarChangeListener {
  public final LanriViaService service;
  public LyricMarginTopListener(LanriViaService service) {
    this.service = service;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    service.marginTopText.setText(progress + "%");
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) service.lyricScroll1.getLayoutParams();
    // The margin is progress minus 10, so progress 30 gives 20, and any progress below 10 gives a
    // negative margin.
    layoutParams.topMargin = progress - 10;
    service.lyricScroll1.setLayoutParams(layoutParams);
    service.resetAutoHideTimer();
  }
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int marginTop = seekBar.getProgress();
    // Orientation is read from the current resource configuration at release: landscape selects
    // lyricMarginTop_land, and any other orientation selects lyricMarginTop.
    int orientation = service.getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      AppPreferences.prefsEditor.putInt("lyricMarginTop_land", marginTop).apply();
    } else {
      AppPreferences.prefsEditor.putInt("lyricMarginTop", marginTop).apply();
    }
  }
}
