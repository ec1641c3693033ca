/*
 * Seek bar listener that positions the first lyric line horizontally. Progress becomes the
 * constraint's horizontal bias, is shown as a percentage, and is saved per orientation when the
 * drag ends.
 */
package app.lanrivia.listeners;

import android.content.res.Configuration;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class LyricOffsetFirstListener implements SeekBar.OnSeekBarChangeListener {
  public final LanriViaService service;
  public LyricOffsetFirstListener(LanriViaService service) {
    this.service = service;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    service.offsetFirstText.setText(progress + "%");
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) service.lyricScroll1.getLayoutParams();
    // Progress 50 gives a bias of 0.5, centring the line between its constraints; lower values
    // move it left.
    layoutParams.horizontalBias = progress / 100f;
    service.lyricScroll1.setLayoutParams(layoutParams);
    service.resetAutoHideTimer();
  }
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int offsetFirst = seekBar.getProgress();
    // The service's stored orientation selects lyricOffsetFirst_land in landscape and
    // lyricOffsetFirst otherwise.
    int orientation = service.orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      AppPreferences.prefsEditor.putInt("lyricOffsetFirst_land", offsetFirst).apply();
    } else {
      AppPreferences.prefsEditor.putInt("lyricOffsetFirst", offsetFirst).apply();
    }
  }
}
