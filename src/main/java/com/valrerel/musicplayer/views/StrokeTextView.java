/*
 * The outline view is never attached to the view tree, so this class keeps it in step by hand.
 * Text, gravity, size, typeface, padding, line spacing, layout params and max width are copied
 * over, and the outline is measured and laid out with the same specs and bounds. Overrides that
 * super's constructor can reach check outlineView for null first. setStroke can change color and
 * width later, while the stroke style is set once in setupStroke.
 */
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
 * Draws the text twice: a hidden outlineView paints a stroked outline in strokeColor first, then
 * this view draws the normal fill on top.
 */
public class StrokeTextView extends AppCompatTextView {
    /**
     * Never added to the view tree; it exists only to measure, lay out and draw the outline.
     */
    public final AppCompatTextView outlineView;
    public TextPaint strokePaint;
    /**
     * ARGB, so the alpha of 0x99 leaves the outline partly transparent.
     */
    public int strokeColor = 0x99444444;
    public float strokeWidth = 0.5f;

    public StrokeTextView(Context context) {
        super(context);
        outlineView = new AppCompatTextView(context);
        setupStroke();
    }

    public StrokeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        outlineView = new AppCompatTextView(context, attrs);
        setupStroke();
    }

    public StrokeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outlineView = new AppCompatTextView(context, attrs, defStyleAttr);
        setupStroke();
    }

    public final void setupStroke() {
        outlineView.setTextColor(strokeColor);
        outlineView.setGravity(getGravity());
        // getPaint returns the outline's own paint, so changes made through strokePaint reach its
        // drawing directly.
        strokePaint = outlineView.getPaint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public final void setStroke(int color, float width) {
        strokeColor = color;
        strokeWidth = width;
        // There is no invalidate here, so the new stroke shows on the next draw.
        strokePaint.setStrokeWidth(width);
        outlineView.setTextColor(strokeColor);
    }

    public float getStrokeWidth(){
        return strokeWidth;
    }

    public int getStrokeColor(){
        return strokeColor;
    }

    @Override final public void onDraw(Canvas canvas) {
        // The outline is drawn first, so the fill covers its inner half and only the outer edge
        // shows.
        outlineView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses the same bounds as this view, so the outline's text wraps and aligns like the fill.
        outlineView.layout(left, top, right, bottom);
    }

    @Override final public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The same measure specs keep line breaks identical in both views.
        outlineView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The null check is needed because super's constructor calls this before outlineView has been
     * assigned.
     */
    @Override final public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        if (outlineView != null) {
            CharSequence tt = outlineView.getText();
            // Copies only when the text differs, which avoids a redundant setText and redraw.
            if (tt == null || !tt.equals(getText())) {
                outlineView.setText(getText());
                postInvalidate();
            }
        }
    }

    @Override public void setGravity(int gravity) {
        super.setGravity(gravity);
        // super's constructor calls this for a gravity attribute, before outlineView exists.
        if (outlineView != null) outlineView.setGravity(gravity);
    }

    @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineView.setLayoutParams(params);
    }

    @Override
    final public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        outlineView.setLineSpacing(add, mult);
    }

    @Override public void setMaxWidth(int maxPixels) {
        super.setMaxWidth(maxPixels);
        // Likewise for a maxWidth attribute.
        if (outlineView != null) outlineView.setMaxWidth(maxPixels);
    }

    @Override
    final public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        outlineView.setPadding(left, top, right, bottom);
    }

    @Override
    final public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        outlineView.setTextSize(unit, size);
    }

    @Override final public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        if (outlineView != null) outlineView.setTypeface(tf, style);
    }
}
