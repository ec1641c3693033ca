/*
 * Keeps ModernPlayFragment in step with observed data. In mode 0 it receives the current Song and
 * redraws the type icon, title and cover, then refreshes the player view and MainActivity. In any
 * other mode it receives a playing flag and resumes or pauses the lyric updater. With audio
 * visuals on, it also resumes or pauses the visualizer and the rotation animator.
 */
package com.valrerel.musicplayer.fragment;

import android.animation.Animator;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import visualizer.SpectrumController;

public final class PlayFragmentObserver implements Observer {
    // 0 observes the current song, any other value observes the playing state
    public final int mode;
    public final ModernPlayFragment playFragment;

    public PlayFragmentObserver(ModernPlayFragment playFragment, int mode) {
        this.mode = mode;
        this.playFragment = playFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int mode = this.mode;
        ModernPlayFragment playFragment = this.playFragment;
        switch (mode) {
            case 0: {
                Song song = (Song) obj;
                // The type icon comes from MediaFileUtils, which chooses it from the song's path.
                playFragment.songTypeTag.setImageResource(MediaFileUtils.getPathIcon(song.getSongPath()));
                // A song titled Intro by Band is shown as "Intro - Band".
                playFragment.songTitleView.setText(song.getSongTitle() + " - " + song.getArtistName());
                AppCompatImageView albumImageView = playFragment.albumImageView;
                // The cover is taken from the view model's albumBitmap rather than from the Song;
                // a null bitmap clears the image.
                Bitmap coverBitmap = playFragment.viewModel.albumBitmap;
                albumImageView.setImageBitmap(coverBitmap == null ? null : coverBitmap);
                playFragment.refreshPlayerView();
                MainActivity.instance.refreshState(2);
                playFragment.currentSong = song;
                return;
            }
            default:
                // True means playing: the lyric updater resumes and, with audio visuals on, the
                // visualizer starts and the animator resumes.
                if (((Boolean) obj).booleanValue()) {
                    playFragment.startLyricUpdater();
                    // The visual parts are touched only with audio visuals enabled. Each one is
                    // null-checked because the fragment may not have created it.
                    if (AppPreferences.isAudioVisual()) {
                        SpectrumController visualizerManager = playFragment.visualizerManager;
                        if (visualizerManager != null) {
                            visualizerManager.resume();
                        }
                        Animator animator = playFragment.rotationAnimator;
                        if (animator != null) {
                            animator.resume();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // A false value takes the pause path, mirroring the playing branch step for step.
                playFragment.pauseLyricUpdater();
                if (AppPreferences.isAudioVisual()) {
                    SpectrumController visualizerManager2 = playFragment.visualizerManager;
                    if (visualizerManager2 != null) {
                        visualizerManager2.pause();
                    }
                    Animator animator2 = playFragment.rotationAnimator;
                    if (animator2 != null) {
                        animator2.pause();
                    }
                }
                return;
        }
    }
}
