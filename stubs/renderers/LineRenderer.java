/*
 * Stand-in for NierVisualizer's line renderer (me.bogerchan.niervisualizer, served by no Maven
 * registry): draws the captured waveform as one line across the view.
 */
package renderers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import render.Renderer;

public final class LineRenderer implements Renderer {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // When false the renderer draws with its own white 2 px paint instead of the given one.
    public boolean useCustomPaint = false;
    public final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineRenderer() {
        defaultPaint.setColor(Color.WHITE);
        defaultPaint.setStrokeWidth(2f);
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft) {
        if (waveform == null || waveform.length < 2) return;
        Paint linePaint = useCustomPaint ? paint : defaultPaint;
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        float step = width / (waveform.length - 1);
        // Samples are unsigned 8-bit, 128 being silence in the middle of the view.
        float lastX = 0f;
        float lastY = height / 2f;
        for (int i = 0; i < waveform.length; i++) {
            float x = i * step;
            float y = height / 2f + ((byte) (waveform[i] + 128)) * (height / 2f) / 128f;
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, linePaint);
            lastX = x;
            lastY = y;
        }
    }
}
