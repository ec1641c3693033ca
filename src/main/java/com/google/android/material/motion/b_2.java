package com.google.android.material.motion;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.navigation.DrawerLayoutUtils;

/**
 * Routes animator ticks to one of two static helpers, picked by the mode given at construction;
 * the target is cast to match that mode.
 */
public final class b_2 implements ValueAnimator.AnimatorUpdateListener {
    public final int a;
    public final ViewGroup b;

    public b_2(ViewGroup target, int mode) {
        this.a = mode;
        this.b = target;
    }

    // Mode 0 animates a rounded main container, any other mode a drawer layout.
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Mode 0 needs a ClippableRoundedCornerLayout target and every other value a DrawerLayout,
        // or the cast throws ClassCastException.
        switch (this.a){
            case 0:
                MaterialMainContainerBackHelper.a((ClippableRoundedCornerLayout) this.b, valueAnimator);
                break;
            default:
                DrawerLayoutUtils.a((DrawerLayout) this.b, valueAnimator);
                break;
        }
    }
}
