/*
 * Updates MainActivity whenever an observed value changes, with kind telling what the value is:
 * kind 0 receives the new Song, kind 1 a Long position, and any other kind a Boolean playing flag.
 * A song change refreshes the title, cover, background, progress ranges, duration text and queue
 * highlight. A playing change swaps the play button icon, tells the play fragment, and starts,
 * resumes or pauses the shared progressUpdater ticker. Each branch casts the value directly, so it
 * must have the type its kind expects.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateFormat;

import androidx.lifecycle.Observer;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UserSession;

import java.io.File;

public final class MainStateObserver implements Observer<Object> {
    public final int kind;
    public final MainActivity activity;

    public MainStateObserver(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0: { // 当前歌曲变化
                Song song = (Song) value;
                // The song is shown as "title - artist". The cover falls back to an empty image
                // when the view model has no album bitmap.
                activity.songInfoText.setText(song.getSongTitle() + " - " + song.getArtistName());
                Bitmap albumArt = null;
                albumArt = activity.viewModel.albumBitmap;
                if (albumArt != null) {
                    activity.coverView.setImageBitmap(albumArt);
                } else {
                    activity.coverView.setImageBitmap(null);
                }
                // Background priority: with isOnlyUseOpenScreen set, the user's splash image from
                // the internal files splash folder is shown, with a _custom suffix when
                // splashType2 is true. Otherwise the album art is shown, and failing that the
                // splash/custom file, unless the view still shows its default.
                if (AppPreferences.prefs.getBoolean("isOnlyUseOpenScreen", false)) {
                    boolean splashType2 = AppPreferences.prefs.getBoolean("splashType2", false);
                    File imageSplash = new File(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash", UserSession.userData.userName + ((!splashType2) ? "" : "_custom"));
                    activity.backgroundImage.setImageURI(Uri.fromFile(imageSplash));
                } else if (albumArt != null) {
                    activity.backgroundImage.setImageBitmap(albumArt);
                } else if (!activity.backgroundImage.isDefault) {
                    activity.backgroundImage.setImageURI(Uri.parse(com.blankj.utilcode.util.PathUtils.getInternalAppFilesPath() + "/splash/custom"));
                }
                int mDuration;
                // Progress is reset before the new duration is applied; it is set again from the
                // playback state further down.
                activity.setPlayPosition(0);
                activity.miniProgressBar.setSecondaryProgress(0);
                mDuration = (int) song.getSongDuration();
                // A duration of -1 marks an unknown length. The ticker is paused, all three bars
                // get a placeholder maximum of 9999, and the duration text shows the unknown
                // label.
                if (mDuration == -1) {
                    if (activity.progressUpdater != null && !activity.progressUpdater.isPaused()) {
                        activity.progressUpdater.pauseUpdates();
                    }
                    activity.setPlayPosition(0);
                    activity.seekBar.setMax(9999);
                    activity.miniProgressBar.setMax(9999);
                    activity.panelSeekBar.setMax(9999);
                    activity.durationText.setText(activity.getString(R.string.unknown));
                } else {
                    activity.seekBar.setMax(mDuration);
                    activity.miniProgressBar.setMax(mDuration);
                    activity.panelSeekBar.setMax(mDuration);
                    // Formats milliseconds as minutes and zero-padded seconds: 185000 gives 3
                    // minutes and 5 seconds, shown as 3:05.
                    activity.durationText.setText(
                            (mDuration / 60000) +
                                    (((mDuration / 1000) % 60 < 10) ? ":0" : ":") +
                                    ((mDuration / 1000) % 60)
                    );
                }
                // The position comes from the controller's playback state unless that state is
                // missing or STOPPED, in which case it stays at 0.
                if (activity.viewModel.musicController.mediaController.getPlaybackState() != null) {
                    if (activity.viewModel.musicController.mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_STOPPED) {
                        activity.setPlayPosition(activity.viewModel.musicController.mediaController.getPlaybackState().getPosition());
                    } else {
                        activity.setPlayPosition(0);
                    }
                } else {
                    activity.setPlayPosition(0);
                }
                // Locating the song by path and then refreshing the adapter lets the queue
                // highlight the new song.
                activity.locatePlayingSong(song.getSongPath());
                activity.queueAdapter.notifyDataSetChanged();
                return;
            }
            case 1: { // 进度变化
                Long currentPosition = (Long) value;
                return;
            }
            default: { // 播放状态变化
                Boolean isPlaying = (Boolean) value;
                MainActivity mainActivity = activity;
                // setAprilFool(true) is called only when the canAprilFool preference allows it and
                // either debugAprilFool is set or today's month-day string matches the fixed
                // value. The not-playing branch always calls setAprilFool(false).
                if (isPlaying) {
                    mainActivity.playButton.setImageDrawable(mainActivity.getDrawable(R.drawable.round_pause_circle_outline_24));
                    if (AppPreferences.prefs.getBoolean("canAprilFool", true)) {
                        if (AppPreferences.prefs.getBoolean("debugAprilFool", false) || DateFormat.format("MMdd", System.currentTimeMillis()).equals("0401")) {
                            mainActivity.setAprilFool(true);
                        }
                    }
                } else {
                    mainActivity.playButton.setImageDrawable(mainActivity.getDrawable(R.drawable.round_play_circle_outline_24));
                    // After playback stops, the position resets to 0 unless the state is PAUSED. A
                    // paused song keeps its place, while a stopped or missing state starts from
                    // zero.
                    if (mainActivity.viewModel.musicController.mediaController.getPlaybackState() == null || (mainActivity.viewModel.musicController.mediaController.getPlaybackState() != null && mainActivity.viewModel.musicController.mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PAUSED)) {
                        mainActivity.setPlayPosition(0);
                    }
                    mainActivity.setAprilFool(false);
                }
                if (mainActivity.getPlayFragment() != null) {
                    mainActivity.getPlayFragment().onPlayingChanged(isPlaying);
                }
                // progressUpdater is created with kind 0 on the first play. After that, this
                // observer only pauses and resumes it rather than creating another.
                if (isPlaying) {
                    if (mainActivity.progressUpdater == null) {
                        mainActivity.progressUpdater = new PlaybackProgressTicker(mainActivity, 0);
                        mainActivity.progressUpdater.start();
                    } else if (mainActivity.progressUpdater.isPaused()) {
                        mainActivity.progressUpdater.resumeUpdates();
                    }
                } else {
                    if (mainActivity.progressUpdater != null && !mainActivity.progressUpdater.isPaused()) {
                        mainActivity.progressUpdater.pauseUpdates();
                    }
                }
            }
        }
    }
}
