/*
 * A text view that always reports itself focused, so marquee text keeps scrolling even while
 * another view holds the real focus.
 */
package com.valrerel.musicplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

// 可以通过此方法实现跑马灯效果
public class AlwaysFocusTextView extends AppCompatTextView {
    public AlwaysFocusTextView(Context context) {
        super(context);
    }

    public AlwaysFocusTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysFocusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Final, so no subclass can restore normal focus reporting.
     */
    @Override
    final public boolean isFocused() {
        return true;
    }
}
