/*
 * Stand-in for NierVisualizer's manager (me.bogerchan.niervisualizer, served by no Maven
 * registry): captures the audio session with android.media.audiofx.Visualizer and hands each
 * capture to its render core (RenderCore), which draws it with the renderers.
 * state: 0 not set up, 1 set up, 2 running, 3 stopped. sourceType 0: data from the Visualizer.
 */
package visualizer;

import android.media.audiofx.Visualizer;
import android.util.Log;
import android.view.SurfaceView;

import me.bogerchan.niervisualizer.core.RenderCore;
import render.Renderer;

public final class SpectrumController implements Visualizer.OnDataCaptureListener {
    public final Object stateLock = new Object();
    public int state = 0;
    public int sourceType = 0;
    public Visualizer visualizer;
    public RenderCore renderCore;

    public void setup(int audioSessionId) {
        synchronized (stateLock) {
            if (state != 0) {
                Log.e("Nier", "Can't setup, invalid state: " + state);
                return;
            }
            renderCore = new RenderCore();
            visualizer = new Visualizer(audioSessionId);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
            state = 1;
        }
    }

    public void start(SurfaceView surfaceView, Renderer[] renderers) {
        synchronized (stateLock) {
            if (state != 1) {
                Log.e("Nier", "Can't start, invalid state: " + state);
                return;
            }
            renderCore.attach(surfaceView, renderers);
            renderCore.state.set(1);
            if (sourceType == 0 && visualizer != null) visualizer.setEnabled(true);
            state = 2;
        }
    }

    public void pause() {
        synchronized (stateLock) {
            if (state != 2) return;
            renderCore.state.set(2);
            renderCore.getHandler().sendEmptyMessage(2);
            if (sourceType == 0 && visualizer != null) visualizer.setEnabled(false);
            state = 3;
        }
    }

    public void resume() {
        synchronized (stateLock) {
            if (state != 3) return;
            renderCore.state.set(1);
            if (sourceType == 0 && visualizer != null) visualizer.setEnabled(true);
            state = 2;
        }
    }

    public void release() {
        synchronized (stateLock) {
            if (renderCore != null) renderCore.quit();
            if (visualizer != null) visualizer.release();
            visualizer = null;
            renderCore = null;
            state = 0;
        }
    }

    public RenderCore getRenderCore() {
        return renderCore;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        RenderCore core = renderCore;
        if (core != null) core.onData(waveform, null);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        RenderCore core = renderCore;
        if (core != null) core.onData(null, fft);
    }
}
