package playback;

import android.animation.Animator;
import android.view.View;

/**
 * The app's animator listeners, one kind each.
 * 3: the half turn of a refresh button starts again at each end until the request ends and
 * cancels it; then the button turns back to 0.
 */
public final class RotationListener implements Animator.AnimatorListener {
    public final int kind;
    public final View view;
    public boolean cancelled;

    public RotationListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 3:
                // An Animator calls onAnimationCancel before onAnimationEnd, so a cancelled spin
                // resets here instead of restarting.
                if (cancelled) {
                    view.setRotation(0.0F);
                } else {
                    // Restarting at each end loops the half turn.
                    animation.start();
                }
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (kind) {
            case 3:
                // Never cleared, so a listener serves one spin only.
                cancelled = true;
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
