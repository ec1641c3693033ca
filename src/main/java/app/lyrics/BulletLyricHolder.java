package app.lyrics;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.valrerel.musicplayer.services.BulletLyricService;

import app.listeners.AnimationCallbackAdapter;

/**
 * The app's posted tasks with two objects, one kind each.
 * 3: a new line of the bullet lyric (BulletLyricService.showNextLyric, with the line's view) flies
 *    from the right edge of the overlay to past its left edge at a steady speed; at the end
 *    AnimationCallbackAdapter kind 2 removes the view.
 */
public final class BulletLyricHolder implements Runnable {
    // Milliseconds per pixel flown, so every line moves at the same speed.
    public static final int MILLIS_PER_PIXEL = 5;
    public final int kind;
    public final Object service;
    public final Object view;

    public BulletLyricHolder(int kind, Object service, Object view) {
        this.kind = kind;
        this.service = service;
        this.view = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                BulletLyricService lyricService = (BulletLyricService) service;
                View line = (View) view;
                // The view may not be laid out yet, so its width is the one it was given.
                int width = line.getLayoutParams().width;
                int containerWidth = lyricService.lyricContainer.getWidth();
                line.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(line, "translationX", containerWidth, -width);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration((long) (containerWidth + width) * MILLIS_PER_PIXEL);
                animator.addListener(new AnimationCallbackAdapter(2, this));
                animator.start();
                break;
            }
        }
    }
}
