/*
 * Tracks touches on a play fragment's lyric list to tell a user drag apart from automatic lyric
 * scrolling. A move turns off autoScroll, sets lyricReady (which lets ClassicLyricScrollListener
 * pick the line under the marker), shows the skip-to layout and calls onLyricDragged. Lifting the
 * finger starts a fresh DelayedMessageThread. All coordinates live in the fragment's fields, so
 * down, move and up events share state across separate calls.
 */
package com.valrerel.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.valrerel.brownmusic.mpvl.R;

public final class PlayTouchListener implements View.OnTouchListener {
    public final int mode;
    public final ClassicPlayFragment fragment;

    public PlayTouchListener(ClassicPlayFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Mode 0 works on a ClassicPlayFragment. Any other mode casts to ModernPlayFragment, a
        // subclass, and repeats the same steps, so it throws ClassCastException if the fragment is
        // not one.
        switch (mode) {
            case 0:
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates seed the move comparison; local coordinates are
                        // kept for comparison with the release point.
                        fragment.lastRawX = (int) motionEvent.getRawX();
                        fragment.lastRawY = (int) motionEvent.getRawY();
                        fragment.downX = (int) motionEvent.getX();
                        fragment.downY = (int) motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        fragment.currentRawX = (int) motionEvent.getRawX();
                        fragment.currentRawY = (int) motionEvent.getRawY();
                        // The comparison is with the previous event, not the down point, because
                        // lastRaw is updated after every move. Going from raw (100,200) to
                        // (100,201) is already enough to count as a drag.
                        if ((Math.abs(fragment.lastRawX-fragment.currentRawX) >= 1) || (Math.abs(fragment.lastRawY-fragment.currentRawY) >= 1)) {
                            fragment.autoScroll = false;
                            fragment.lyricReady = true;
                            fragment.rootView.findViewById(R.id.lyricSkipToLayout).setVisibility(View.VISIBLE);
                            fragment.onLyricDragged();
                        }
                        fragment.lastRawX = fragment.currentRawX;
                        fragment.lastRawY = fragment.currentRawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (fragment.lyricReady) {
                            // A thread from an earlier release that is still running is
                            // interrupted before the new one starts, so the two do not overlap.
                            if (fragment.scrollThread !=null&&fragment.scrollThread.running) fragment.scrollThread.interrupt();
                            fragment.scrollThread = new DelayedMessageThread(fragment, null);
                            fragment.scrollThread.start();
                        }
                        fragment.upX = (int) motionEvent.getX();
                        fragment.upY = (int) motionEvent.getY();
                        if ((Math.abs(fragment.downX - fragment.upX)) < 1 && (Math.abs(fragment.downY - fragment.upY)) < 1) {

                        }
                }
                break;
            default:
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        ClassicPlayFragment modernFragment = (ModernPlayFragment) fragment;
                        modernFragment.lastRawX = (int) motionEvent.getRawX();
                        modernFragment.lastRawY = (int) motionEvent.getRawY();
                        modernFragment.downX = (int) motionEvent.getX();
                        modernFragment.downY = (int) motionEvent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        ClassicPlayFragment modernFragment = (ModernPlayFragment) fragment;
                        modernFragment.currentRawX = (int) motionEvent.getRawX();
                        modernFragment.currentRawY = (int) motionEvent.getRawY();
                        if ((Math.abs(modernFragment.lastRawX-modernFragment.currentRawX) >= 1) || (Math.abs(modernFragment.lastRawY-modernFragment.currentRawY) >= 1)) {
                            modernFragment.autoScroll = false;
                            modernFragment.lyricReady = true;
                            modernFragment.rootView.findViewById(R.id.lyricSkipToLayout).setVisibility(View.VISIBLE);
                            modernFragment.onLyricDragged();
                        }
                        modernFragment.lastRawX = modernFragment.currentRawX;
                        modernFragment.lastRawY = modernFragment.currentRawY;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ClassicPlayFragment modernFragment = (ModernPlayFragment) fragment;
                        if (modernFragment.lyricReady) {
                            if (modernFragment.scrollThread !=null&&modernFragment.scrollThread.running) modernFragment.scrollThread.interrupt();
                            modernFragment.scrollThread = new DelayedMessageThread(modernFragment, null);
                            modernFragment.scrollThread.start();
                        }
                        modernFragment.upX = (int) motionEvent.getX();
                        modernFragment.upY = (int) motionEvent.getY();
                        if ((Math.abs(modernFragment.downX - modernFragment.upX)) < 1 && (Math.abs(modernFragment.downY - modernFragment.upY)) < 1) {

                        }
                    }
                }
        }
        // Returning false leaves the event unconsumed, so the list still scrolls with the finger.
        return false;
    }
}
