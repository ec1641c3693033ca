/*
 * Animates the album image's corners from a radius of half its height down to 15 as the animator's
 * fraction goes from 0 to 1.
 */
package com.valrerel.musicplayer.fragment;

import android.animation.TypeEvaluator;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class ShapeAppearanceEvaluator implements TypeEvaluator {
    public final PlayAnimatorListener holder;

    public ShapeAppearanceEvaluator(PlayAnimatorListener holder) {
        this.holder = holder;
    }
    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        ShapeAppearanceModel startShape = (ShapeAppearanceModel) startValue;
        ShapeAppearanceModel endShape = (ShapeAppearanceModel) endValue;
        // Radius = h/2 - (h/2 - 15) * fraction; with a height of 200 this is 100 at fraction 0,
        // 57.5 at 0.5 and 15 at 1. The height is read again on every frame.
        return ShapeAppearanceModel.builder().setAllCorners(CornerFamily.ROUNDED, (holder.fragment.albumImageView.getHeight()/2.0f)-(holder.fragment.albumImageView.getHeight()/2.0f - 15.0f)*fraction).build();
    }
}
