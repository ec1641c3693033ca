/*
 * Animates the album image's corner shape as a TypeEvaluator: the rounded radius grows from 15 px
 * toward half the image's height as the fraction goes from 0 to 1.
 */
package com.valrerel.musicplayer.fragment;

import android.animation.TypeEvaluator;

import com.google.android.material.shape.ShapeAppearanceModel;

public final class CornerRadiusEvaluator implements TypeEvaluator {
    public final ModernPlayFragment playFragment;

    public CornerRadiusEvaluator(ModernPlayFragment playFragment) {
        this.playFragment = playFragment;
    }

    @Override
    public final Object evaluate(float f, Object obj, Object obj2) {
        ModernPlayFragment playFragment = this.playFragment;
        ShapeAppearanceModel shapeAppearanceModel = (ShapeAppearanceModel) obj;
        ShapeAppearanceModel shapeAppearanceModel2 = (ShapeAppearanceModel) obj2;
        // The start and end models are ignored and the radius is linear in f. For a height of 300,
        // f = 0.5 gives (150 - 15) * 0.5 + 15 = 82.5, and f = 1 gives 150.
        return ShapeAppearanceModel.builder().setAllCorners(0, ((playFragment.albumImageView.getHeight() / 2.0f - 15.0f) * f) + 15.0f).build();
    }
}
