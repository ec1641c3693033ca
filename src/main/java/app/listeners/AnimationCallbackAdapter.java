/*
 * Routes animator callbacks for three unrelated owners, chosen by the kind number given at
 * construction. Kind 0 loops a MainActivity cover rotation and unwinds it when cancelled. Kind 1
 * starts a fresh one-second BackgroundTimerThread for a ModernPlayFragment when its play animation
 * ends. Kind 2 removes a floating lyric view from its BulletLyricService container. Each branch
 * casts target without checking, so the object must match its kind; any other kind falls through
 * to the empty AnimatorListenerAdapter behaviour.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.fragment.ModernPlayFragment;
import com.valrerel.musicplayer.fragment.PlayAnimatorListener;
import com.valrerel.musicplayer.services.BulletLyricService;
import com.valrerel.musicplayer.views.StrokeTextView;
import app.lyrics.BulletLyricHolder;

public final class AnimationCallbackAdapter extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimationCallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (kind) {
            // Listeners are removed first because Animator.cancel also reports onAnimationEnd, and
            // the kind-0 end branch would otherwise restart the loop. The cover then eases back to
            // zero at 3000 ms per full turn, so a rotation of 180 degrees takes 1500 ms.
            case 0: { // MainActivity - 封面动画取消
                MainActivity activity = (MainActivity) target;
                activity.coverAnimator.removeAllListeners();
                ObjectAnimator animator = ObjectAnimator.ofFloat(activity.coverView, "rotation", activity.coverView.getRotation(), 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration((long) (activity.coverView.getRotation() * 3000 / 360));
                animator.start();
                return;
            }
            default: {
                super.onAnimationCancel(animation);
                return;
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (kind) {
            // Restarting on every end keeps the cover spinning in a loop until a cancel detaches
            // this listener.
            case 0: { // MainActivity - 封面动画结束
                ((MainActivity) target).coverAnimator.start();
                return;
            }
            case 1: { // PlayAnimatorListener - 播放动画结束
                PlayAnimatorListener listener = (PlayAnimatorListener) target;
                ModernPlayFragment fragment = listener.fragment;
                // An earlier timer that is still sleeping is interrupted so it exits without
                // posting its task. The new thread is stored on the fragment so the next end can
                // find and interrupt it in turn.
                BackgroundTimerThread thread = fragment.renderThread;
                if (thread != null && thread.running) {
                    thread.interrupt();
                }
                thread = new BackgroundTimerThread(fragment);
                fragment.renderThread = thread;
                thread.start();
                return;
            }
            // Once the lyric has finished moving, its view leaves the container; holder.service
            // and holder.view are cast to the concrete service and text view types.
            case 2: { // BulletLyricHolder - 弹幕歌词动画结束
                BulletLyricHolder holder = (BulletLyricHolder) target;
                ((BulletLyricService) holder.service).lyricContainer.removeView((StrokeTextView) holder.view);
                return;
            }
            default: {
                super.onAnimationEnd(animation);
                return;
            }
        }
    }
}
