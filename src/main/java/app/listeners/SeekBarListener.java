/*
 * Seeks MainActivity's player only when the user releases the seek bar, and updates the position
 * label at the same moment.
 */
package app.listeners;

import android.widget.SeekBar;

import com.valrerel.musicplayer.activities.MainActivity;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        return;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds and is shown as minutes and zero-padded seconds: 65000 gives
        // 1:05.
        activity.positionText.setText((seekBar.getProgress() / 60000) + (((seekBar.getProgress() / 1000) % 60 < 10) ? ":0" : ":") + ((seekBar.getProgress() / 1000) % 60));
        activity.viewModel.musicController.mediaController.getTransportControls().seekTo(seekBar.getProgress());
    }
}
