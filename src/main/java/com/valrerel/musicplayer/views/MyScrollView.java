/*
 * A vertical scroll view that handles only touches near its side edges or below a top square, and
 * leaves all other touches unhandled.
 */
package com.valrerel.musicplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import app.util.AppUtils;

// 自定义的Scrollview
public class MyScrollView extends ScrollView {
    public MyScrollView(Context context) {
        super(context);
    }
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }
    @Override final public boolean dispatchTouchEvent(MotionEvent event){
        return super.dispatchTouchEvent(event);
    }
    @Override final public boolean onTouchEvent(MotionEvent event){
        float x=event.getX();
        // Adds the scroll offset so y is measured in content coordinates, not screen ones.
        float y=event.getY()+getScrollY();
        // 顶部方形区域内（左右各留25dp边距）的触摸不由本视图处理
        if(y>=getWidth()-AppUtils.dpToPx(getContext(),20)||x<=AppUtils.dpToPx(getContext(),25)||x>=getWidth()-AppUtils.dpToPx(getContext(),25)) {
            // Example at width 1080 px and 3 px per dp: 20 dp is 60 px and 25 dp is 75 px. A touch
            // at x 500 and content y 300 falls inside the square, so the method returns false.
            return super.onTouchEvent(event);
        }
        // Returning false for ACTION_DOWN means this view receives no further events of that
        // gesture.
        return false;
    }
}
