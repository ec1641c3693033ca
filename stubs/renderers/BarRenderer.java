/*
 * Stand-in for NierVisualizer's bar renderer (me.bogerchan.niervisualizer, served by no Maven
 * registry): draws the captured FFT magnitudes as bars standing on the bottom of the view.
 */
package renderers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import render.Renderer;

public final class BarRenderer implements Renderer {
    public static final int BAR_COUNT = 32;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarRenderer() {
        paint.setColor(Color.argb(160, 255, 255, 255));
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft) {
        // The capture holds (real, imaginary) byte pairs after the DC and Nyquist terms.
        if (fft == null || fft.length < 4) return;
        int pairs = (fft.length - 2) / 2;
        int perBar = Math.max(1, pairs / BAR_COUNT);
        float barWidth = canvas.getWidth() / (float) BAR_COUNT;
        float height = canvas.getHeight();
        for (int bar = 0; bar < BAR_COUNT && bar * perBar < pairs; bar++) {
            int k = 2 + 2 * bar * perBar;
            float magnitude = (float) Math.hypot(fft[k], fft[k + 1]);
            // 128 * sqrt(2) is the largest magnitude two signed bytes can give.
            float barHeight = Math.min(1f, magnitude / 181f) * height;
            canvas.drawRect(bar * barWidth + 1f, height - barHeight, (bar + 1) * barWidth - 1f, height, paint);
        }
    }
}
