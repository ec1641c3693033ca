/*
 * Runs when the classic player's height-keyed lyric animation ends. It puts every animated view
 * back to its rest transform and hides the lyric layout and the detail scroll. It then sizes the
 * lyric blank spacer from the full-screen placeholder's height, restarts the fragment's scroll
 * thread and queues PostedTask kind 7 on the main thread. ClassicLyricWidthAnimEnd runs the same
 * sequence keyed to width.
 */
package com.valrerel.musicplayer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerel.brownmusic.mpvl.R;

public final class ClassicLyricHeightAnimEnd extends AnimatorListenerAdapter {
    public final ClassicPlayFragment fragment;

    public ClassicLyricHeightAnimEnd(ClassicPlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ClassicPlayFragment fragment = this.fragment;
        fragment.songLyricLayout.setVisibility(View.INVISIBLE);
        fragment.songDetailScroll.setVisibility(View.GONE);
        // Scales go back to 1 and translations to 0 so the next animation starts from layout
        // positions rather than from where this one stopped.
        fragment.albumImageView.setScaleX(1f);
        fragment.albumImageView.setScaleY(1f);
        fragment.albumImageView.setTranslationY(0f);
        fragment.songLyricLayout.setTranslationY(0f);
        fragment.songDetailScroll.setTranslationY(0f);
        fragment.settingsIcon.setTranslationY(0f);
        fragment.settingsBar.setTranslationY(0f);
        fragment.fullScreenIcon.setTranslationY(0f);
        // Here the placeholder image fills its parent in both directions, where the width variant
        // wraps its height.
        fragment.placeholderImage.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // lyricAddView is inflated on the first animation end and reused by later ones, so the
        // spacer lookup below always has a view.
        if (fragment.lyricAddView == null) {
            fragment.lyricAddView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.lyric_addview, null);
        }
        // The spacer takes half the placeholder's height; for example, a 1600 px placeholder gives
        // an 800 px blank.
        fragment.lyricAddView.findViewById(R.id.lyricBlank).setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        fragment.fullScreenPlaceholder.getHeight() / 2));
        fragment.restartScrollThread();
        // The 1 ms delay only moves PostedTask to a later pass of the main loop, after this layout
        // change has been queued.
        new Handler(Looper.getMainLooper()).postDelayed(new PostedTask(7, this), 1);
    }
}
