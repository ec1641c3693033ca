package com.valrerel.musicplayer.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a drag on the player into one of four swipe gestures; acts on release.
 */
public final class PlayerSwipeTouchListener implements View.OnTouchListener {
    public final ModernPlayFragment playFragment;

    public PlayerSwipeTouchListener(ModernPlayFragment playFragment) {
        this.playFragment = playFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        ModernPlayFragment playFragment = this.playFragment;
        // Action 0 is down, 1 is up and 2 is move; other actions are ignored.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    // a swipe counts only when it stays within 10 pixels of one axis
                    playFragment.moveX = motionEvent.getX();
                    float y = playFragment.moveY = motionEvent.getY();
                    // Horizontal checks run first, so a tiny diagonal is classed left or right
                    // before up or down.
                    if (playFragment.moveX - playFragment.downX > 0.0F && Math.abs(y - playFragment.downY) < 10.0F) {
                        playFragment.swipeDirection = SwipeDirection.RIGHT;
                    } else if (playFragment.moveX - playFragment.downX < 0.0F && Math.abs(playFragment.moveY - playFragment.downY) < 10.0F) {
                        playFragment.swipeDirection = SwipeDirection.LEFT;
                    } else if (playFragment.moveY - playFragment.downY > 0.0F && Math.abs(playFragment.moveX - playFragment.downX) < 10.0F) {
                        playFragment.swipeDirection = SwipeDirection.DOWN;
                    } else if (playFragment.moveY - playFragment.downY < 0.0F && Math.abs(playFragment.moveX - playFragment.downX) < 10.0F) {
                        playFragment.swipeDirection = SwipeDirection.UP;
                    }
                }
            } else {
                // On release the last direction found is applied, then reset so a plain tap does
                // nothing.
                switch (playFragment.swipeDirection) {
                    case UP:
                        // Orientation 2 is landscape, where swiping up does not toggle the panel.
                        if (playFragment.getResources().getConfiguration().orientation != 2) {
                            playFragment.setPanelExpanded(!playFragment.isPanelExpanded);
                        }
                        break;
                    case DOWN:
                        playFragment.closePlayer();
                        break;
                    case LEFT:
                        playFragment.viewModel.musicController.mediaController.getTransportControls().skipToNext();
                        break;
                    case RIGHT:
                        playFragment.viewModel.musicController.mediaController.getTransportControls().skipToPrevious();
                        break;
                    default:
                        break;
                }
                playFragment.swipeDirection = SwipeDirection.NONE;
            }
        } else {
            playFragment.downX = motionEvent.getX();
            playFragment.downY = motionEvent.getY();
        }
        return true;
    }
}
