package com.blankj.utilcode.util;

import android.app.Activity;

import app.listeners.ControllerConnectAction;
import com.valrerel.musicplayer.fragment.ClassicLyricHeightAnimEnd;
import com.valrerel.musicplayer.fragment.ClassicLyricWidthAnimEnd;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;
import com.valrerel.musicplayer.fragment.DelayedMessageThread;
import com.valrerel.musicplayer.fragment.ModernPlayFragment;
import com.valrerel.musicplayer.fragment.PlayFragmentAnimatorListener;

import app.listeners.BackgroundTimerThread;

/**
 * The app's posted tasks, one kind each (not part of utilcode).
 * 2, 4: About and Settings pages keep their content below the transparent status bar.
 * 3: ControllerConnectAction, once MainActivity is open: disconnect and close OpenFileActivity.
 * 6, 7, 8: after the classic page's full-screen change, the current lyric line back to the middle.
 * 9, 10: after the modern page's full-screen change, the same, and the full-screen icon enabled.
 * 11: the modern page's visualizer switch enabled again once its animation has settled.
 */
public final class h_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public h_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            case 4:
                BarUtils.addMarginTopEqualStatusBarHeight(((Activity) owner).findViewById(android.R.id.content));
                break;
            case 3: {
                ControllerConnectAction action = (ControllerConnectAction) owner;
                action.stop();
                action.activity.finish();
                break;
            }
            case 6:
                centreLyric(((ClassicLyricWidthAnimEnd) owner).fragment);
                break;
            case 7:
                centreLyric(((ClassicLyricHeightAnimEnd) owner).fragment);
                break;
            case 8:
                centreLyric(((DelayedMessageThread) owner).fragment);
                break;
            case 9:
            case 10: {
                ModernPlayFragment fragment = ((PlayFragmentAnimatorListener) owner).fragment;
                fragment.fullScreenIcon.setEnabled(true);
                centreLyric(fragment);
                break;
            }
            case 11:
                ((ModernPlayFragment) ((BackgroundTimerThread) owner).target).onOffButton.setEnabled(true);
                break;
        }
    }

    // The highlighted line one and a half line heights above the middle of the list, which puts
    // the line after the blank header row, the lyric itself, in the middle (as initLyricList does).
    public static void centreLyric(ClassicPlayFragment fragment) {
        if (fragment.lyricAdapter == null) return;
        fragment.lyricList.setSelectionFromTop(fragment.lyricAdapter.highlightPosition,
                fragment.lyricList.getHeight() / 2 - fragment.lyricAdapter.highlightHeight * 3 / 2);
    }
}
