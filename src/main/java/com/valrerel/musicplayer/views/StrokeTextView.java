package com.valrerel.musicplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Draws the text twice: a hidden fillTextView paints a stroked outline in strokeColor first, then
 * this view draws the normal fill on top.
 */
public class StrokeTextView extends AppCompatTextView {
    public final AppCompatTextView fillTextView;
    public TextPaint strokePaint;
    public int strokeColor = 0x99444444;
    public float strokeWidth = 0.5f;

    public StrokeTextView(Context context) {
        super(context);
        fillTextView = new AppCompatTextView(context);
        setupStroke();
    }

    public StrokeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        fillTextView = new AppCompatTextView(context, attrs);
        setupStroke();
    }

    public StrokeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillTextView = new AppCompatTextView(context, attrs, defStyleAttr);
        setupStroke();
    }

    /**
     * The field initializers have already run when this is called from the constructors, so the
     * default color and width are applied.
     */
    public final void setupStroke() {
        int strokeColor = this.strokeColor;
        fillTextView.setTextColor(strokeColor);
        fillTextView.setGravity(getGravity());
        strokePaint = fillTextView.getPaint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public final void setStroke(int color, float width) {
        strokeColor = color;
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        fillTextView.setTextColor(strokeColor);
    }

    public float getStrokeWidth(){
        return strokeWidth;
    }

    public int getmStrokeColor(){
        return strokeColor;
    }

    /**
     * The outline must be drawn before super.onDraw, so that the fill covers the inner half of the
     * stroke.
     */
    @Override final public void onDraw(Canvas canvas) {
        fillTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fillTextView.layout(left, top, right, bottom);
    }

    @Override final public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fillTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The null check is needed because super's constructor calls this before fillTextView has been
     * assigned.
     */
    @Override final public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        if (fillTextView != null) {
            CharSequence tt = fillTextView.getText();
            // The text is copied only when it differs, which avoids extra invalidation.
            if (tt == null || !tt.equals(getText())) {
                fillTextView.setText(getText());
                postInvalidate();
            }
        }
    }

    @Override public void setGravity(int gravity) {
        super.setGravity(gravity);
        // super's constructor calls this for a gravity attribute, before fillTextView exists.
        if (fillTextView != null) fillTextView.setGravity(gravity);
    }

    @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        fillTextView.setLayoutParams(params);
    }

    @Override
    final public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        fillTextView.setLineSpacing(add, mult);
    }

    @Override public void setMaxWidth(int maxPixels) {
        super.setMaxWidth(maxPixels);
        // Likewise for a maxWidth attribute.
        if (fillTextView != null) fillTextView.setMaxWidth(maxPixels);
    }

    @Override
    final public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        fillTextView.setPadding(left, top, right, bottom);
    }

    @Override
    final public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        fillTextView.setTextSize(unit, size);
    }

    @Override final public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        if (fillTextView != null) fillTextView.setTypeface(tf, style);
    }
}
