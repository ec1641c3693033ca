/*
 * Stand-in for NierVisualizer's renderer interface (me.bogerchan.niervisualizer, served by no Maven
 * registry): one layer of the spectrum view, drawn from the latest captured audio data.
 */
package render;

import android.graphics.Canvas;

public interface Renderer {
    /** Draws one frame; waveform and fft are the Visualizer's last captures (either may be null). */
    void render(Canvas canvas, byte[] waveform, byte[] fft);
}
