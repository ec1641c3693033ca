/*
 * Stand-in for NierVisualizer's render core (me.bogerchan.niervisualizer, served by no Maven
 * registry): a handler thread that draws the latest captured audio data onto the SurfaceView with
 * the renderers. state: 0 idle, 1 rendering, 2 stopped.
 * Message 1 draws a frame, message 2 stops and clears the view.
 */
package me.bogerchan.niervisualizer.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.atomic.AtomicInteger;

import render.Renderer;

/**
 * onData keeps the newest waveform and FFT bytes and, while state is 1, keeps at most one draw
 * queued on the handler thread, where the surface is cleared and each attached renderer paints.
 * Message 2 drops queued draws and only clears. Nothing is drawn until attach sets a view.
 */
public final class RenderCore {
    public final AtomicInteger state = new AtomicInteger(0);
    public final HandlerThread thread = new HandlerThread("NierRender");
    public final Handler handler;
    public SurfaceView surfaceView;
    public Renderer[] renderers = new Renderer[0];
    public volatile byte[] waveform;
    public volatile byte[] fft;

    public RenderCore() {
        thread.start();
        handler = new Handler(thread.getLooper(), this::handleMessage);
    }

    public Handler getHandler() {
        return handler;
    }

    public void attach(SurfaceView surfaceView, Renderer[] renderers) {
        this.surfaceView = surfaceView;
        this.renderers = renderers;
    }

    // Called with each capture; draws only while rendering.
    public void onData(byte[] waveform, byte[] fft) {
        if (waveform != null) this.waveform = waveform;
        if (fft != null) this.fft = fft;
        if (state.get() == 1 && !handler.hasMessages(1)) handler.sendEmptyMessage(1);
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (state.get() == 1) draw(false);
                return true;
            case 2:
                handler.removeMessages(1);
                draw(true);
                return true;
            default:
                return false;
        }
    }

    public void draw(boolean clearOnly) {
        SurfaceView view = surfaceView;
        if (view == null) return;
        SurfaceHolder holder = view.getHolder();
        Canvas canvas;
        try {
            canvas = holder.lockCanvas();
        } catch (Exception e) {
            return;
        }
        if (canvas == null) return;
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (!clearOnly) {
                for (Renderer renderer : renderers) {
                    renderer.render(canvas, waveform, fft);
                }
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void quit() {
        state.set(0);
        thread.quitSafely();
    }
}
