/*
 * Turns touches on the player into swipe gestures. A down event records the start point, each move
 * event classifies the direction into the fragment's displayState, and the up event acts on the
 * last direction and resets it to NONE.
 */
package com.valrerel.musicplayer.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class PlayerSwipeTouchListener implements View.OnTouchListener {
    public final ModernPlayFragment playFragment;

    public PlayerSwipeTouchListener(ModernPlayFragment playFragment) {
        this.playFragment = playFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        ModernPlayFragment playFragment = this.playFragment;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // a swipe counts only when it stays within 10 pixels of one axis
                    playFragment.touchUpX = motionEvent.getX();
                    float y = playFragment.touchUpY = motionEvent.getY();
                    // The checks run in the order right, left, down, up. A drag from (100,200) to
                    // (160,205) has dx 60 and dy 5, so it becomes RIGHT. A drag to (160,230)
                    // matches no case and keeps the previous state.
                    if (playFragment.touchUpX - playFragment.touchDownX > 0.0F && Math.abs(y - playFragment.touchDownY) < 10.0F) {
                        playFragment.displayState = SwipeDirection.RIGHT;
                    } else if (playFragment.touchUpX - playFragment.touchDownX < 0.0F && Math.abs(playFragment.touchUpY - playFragment.touchDownY) < 10.0F) {
                        playFragment.displayState = SwipeDirection.LEFT;
                    } else if (playFragment.touchUpY - playFragment.touchDownY > 0.0F && Math.abs(playFragment.touchUpX - playFragment.touchDownX) < 10.0F) {
                        playFragment.displayState = SwipeDirection.DOWN;
                    } else if (playFragment.touchUpY - playFragment.touchDownY < 0.0F && Math.abs(playFragment.touchUpX - playFragment.touchDownX) < 10.0F) {
                        playFragment.displayState = SwipeDirection.UP;
                    }
                }
            } else {
                // Acting on the up event rather than on moves means one gesture triggers at most
                // one action, however many moves it had.
                switch (playFragment.displayState) {
                    case UP:
                        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so swiping up
                        // toggles full screen only when the device is not in landscape.
                        if (playFragment.getResources().getConfiguration().orientation != 2) {
                            playFragment.setFullScreen(!playFragment.fullScreenActive);
                        }
                        break;
                    case DOWN:
                        playFragment.closePlayer();
                        break;
                    case LEFT:
                        // Swiping left skips to the next track and swiping right to the previous
                        // one, through the media controller's transport controls.
                        playFragment.viewModel.musicController.mediaController.getTransportControls().skipToNext();
                        break;
                    case RIGHT:
                        playFragment.viewModel.musicController.mediaController.getTransportControls().skipToPrevious();
                        break;
                    default:
                        break;
                }
                // The reset means a later tap with no qualifying move does nothing on its up
                // event.
                playFragment.displayState = SwipeDirection.NONE;
            }
        } else {
            playFragment.touchDownX = motionEvent.getX();
            playFragment.touchDownY = motionEvent.getY();
        }
        // Every event is consumed; returning true on the down event is what lets this listener
        // receive the move and up events that follow.
        return true;
    }
}
