/*
 * A horizontal scroll view with a slower fling, plus a slowScrollTo that animates to a position at
 * constant speed. The animation is driven frame by frame from computeScroll.
 */
package com.valrerel.musicplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import androidx.annotation.Nullable;

public class SlowHorizontalScrollView extends HorizontalScrollView {
    /**
     * The linear interpolator keeps the speed constant instead of easing in and out.
     */
    public final Scroller scroller;
    public SlowHorizontalScrollView(Context context) {
        super(context);
        scroller = new Scroller(context, new LinearInterpolator());
    }
    public SlowHorizontalScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
    }
    public SlowHorizontalScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context, new LinearInterpolator());
    }
    /**
     * Durations over 20000 ms are reduced to 5000 ms, not to 20000. The scroller starts at the
     * current position and moves by a delta. For example, from scrollX 100 to x 300, dx is 200.
     */
    final public void slowScrollTo(int x, int duration) {
        if (duration > 20000) {
            duration = 5000;
        }
        int dx = x - getScrollX();
        // The target y is always 0, so any vertical offset is scrolled back as well.
        int dy = 0 - getScrollY();
        // Stops any unfinished animation so the new one starts from where the view is now.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }
    @Override final public void computeScroll() {
        // Returns true until the animation ends, and each postInvalidate schedules another call.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override final public void fling(int velocityX) {
        // Flings travel a quarter as fast; for example, 4000 px/s becomes 1000.
        super.fling(velocityX/4);
    }
}
