/*
 * Seek bar listener that caps both lyric lines' width at a percentage of the floating view's
 * measured width. It updates the label and both layouts live, and stores the percentage per
 * orientation on release.
 */
package app.lanrivia.listeners;

import android.content.res.Configuration;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class LyricMaxWidthListener implements SeekBar.OnSeekBarChangeListener {
  public final LanriViaService service;
  public LyricMaxWidthListener(LanriViaService service) {
    this.service = service;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    int width = progress;
    service.maxWidthText.setText(width + "%");

    ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) service.lyricScroll1.getLayoutParams();
    // Example: a measured width of 1080 at progress 50 gives 1080 * 50 / 100 = 540 pixels for each
    // line; a view that is not yet measured yields 0.
    layoutParams1.matchConstraintMaxWidth = (int)(service.floatView.getMeasuredWidth() * width / 100f);
    service.lyricScroll1.setLayoutParams(layoutParams1);

    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) service.lyricScroll2.getLayoutParams();
    layoutParams2.matchConstraintMaxWidth = (int)(service.floatView.getMeasuredWidth() * width / 100f);
    service.lyricScroll2.setLayoutParams(layoutParams2);
    service.resetAutoHideTimer();
  }
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int maxWidth = seekBar.getProgress();
    // Orientation comes from the service's stored orientation field, not the live configuration;
    // landscape selects the _land key.
    int orientation = service.orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      AppPreferences.prefsEditor.putInt("lyricMaxWidth_land", maxWidth).apply();
    } else {
      AppPreferences.prefsEditor.putInt("lyricMaxWidth", maxWidth).apply();
    }
  }
}
