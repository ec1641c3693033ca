/*
 * Drives the album-art animation on the modern play screen. When an animation starts, it pauses
 * the album rotation unless the media controller reports a playing state. When an animation ends,
 * it restarts rotation if audio-visual mode is on. When an animation is cancelled, it builds a
 * reset animation that turns, scales and rounds the album image back to rest, and listens to that
 * reset with an AnimationCallbackAdapter.
 */
package com.valrerel.musicplayer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.listeners.AnimationCallbackAdapter;

public final class PlayAnimatorListener extends AnimatorListenerAdapter {
    public final ModernPlayFragment fragment;

    public PlayAnimatorListener(ModernPlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // A missing playback state counts as not playing, and getPlaybackState is null-checked
        // before getState is called on it.
        if(fragment.viewModel.musicController.mediaController.getPlaybackState() == null ||
                fragment.viewModel.musicController.mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING) {
            // The rotation is paused rather than cancelled, so it can later resume from the same
            // angle.
            fragment.rotationAnimator.pause();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (AppPreferences.isAudioVisual()) {
            // Rotation restarts only when AppPreferences.isAudioVisual() is true, and otherwise
            // the image stays where it is.
            ModernPlayFragment.startRotation(fragment);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // The image turns to whichever full-turn position is nearer. For example, 200 degrees goes
        // on to 360 and 90 goes back to 0, which avoids a long spin the wrong way.
        var rotationAnimator = ObjectAnimator.ofFloat(fragment.albumImageView,
                "rotation", fragment.albumImageView.getRotation(),
                fragment.albumImageView.getRotation() >= 180f ? 360f : 0f);
        // Both axes scale from the value of AppPreferences.getOpenSlEsGain() down to the normal
        // size of 1.
        var scaleXAnimator = ObjectAnimator.ofFloat(fragment.albumImageView, "scaleX",
                AppPreferences.getOpenSlEsGain(), 1f);
        var scaleYAnimator = ObjectAnimator.ofFloat(fragment.albumImageView, "scaleY",
                AppPreferences.getOpenSlEsGain(), 1f);
        // ShapeAppearanceEvaluator interpolates between the current shape model and one with every
        // corner rounded to 15, because ObjectAnimator cannot interpolate a ShapeAppearanceModel
        // by itself.
        var roundCornerAnimator = ObjectAnimator.ofObject(fragment.albumImageView, "shapeAppearanceModel",
                new ShapeAppearanceEvaluator(this),
                fragment.albumImageView.getShapeAppearanceModel(),
                ShapeAppearanceModel.builder()
                        .setAllCorners(CornerFamily.ROUNDED, 15f)
                        .build());

        var set = new AnimatorSet();
        // The rotation plays first. The corner and both scale animators then run together once it
        // finishes.
        set.play(roundCornerAnimator).with(scaleXAnimator).with(scaleYAnimator)
                .after(rotationAnimator);
        set.addListener(new AnimationCallbackAdapter(1, this));
        // setDuration on the set applies 500 ms to each child animator, so the full reset lasts
        // about 1000 ms in two 500 ms stages.
        set.setDuration(500);
        set.start();
    }
}
