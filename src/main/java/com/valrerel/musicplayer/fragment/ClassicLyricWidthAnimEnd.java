/*
 * Runs when the classic player's width-keyed lyric animation ends, returning the animated views to
 * their rest transforms and hiding the lyric layout. Unlike ClassicLyricHeightAnimEnd, it leaves
 * songDetailScroll's visibility alone. It also lets the placeholder image wrap its height, sizes
 * the lyric blank from the placeholder's width, and queues PostedTask kind 6 instead of 7.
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

public final class ClassicLyricWidthAnimEnd extends AnimatorListenerAdapter {
    public final ClassicPlayFragment fragment;

    public ClassicLyricWidthAnimEnd(ClassicPlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ClassicPlayFragment fragment = this.fragment;
        fragment.songLyricLayout.setVisibility(View.INVISIBLE);
        fragment.albumImageView.setScaleX(1f);
        fragment.albumImageView.setScaleY(1f);
        fragment.albumImageView.setTranslationY(0f);
        fragment.songLyricLayout.setTranslationY(0f);
        fragment.songDetailScroll.setTranslationY(0f);
        fragment.settingsIcon.setTranslationY(0f);
        fragment.settingsBar.setTranslationY(0f);
        fragment.fullScreenIcon.setTranslationY(0f);
        // A wrap-content height lets the image take its own height instead of filling the parent.
        fragment.placeholderImage.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated only on the first animation end and then reused, so the spacer below can always
        // be found.
        if (fragment.lyricAddView == null) {
            fragment.lyricAddView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.lyric_addview, null);
        }
        // Half the placeholder's width becomes the spacer height; for example, a placeholder 1080
        // px wide gives a blank 540 px tall.
        fragment.lyricAddView.findViewById(R.id.lyricBlank).setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fragment.fullScreenPlaceholder.getWidth() / 2));
        fragment.restartScrollThread();
        new Handler(Looper.getMainLooper()).postDelayed(new PostedTask(6, this), 1);
    }
}
