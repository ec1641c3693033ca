/*
 * Clears the activity's current focus as soon as the user starts dragging a list, for example
 * taking focus off a text field. Modes 0 and 1 run identical code. getActivity() must be non-null
 * whenever the list reports a scroll state.
 */
package com.valrerel.musicplayer.fragment;

import android.view.View;
import android.widget.AbsListView;

public final class ScrollFocusClearListener implements AbsListView.OnScrollListener {
    public final SongListFragment fragment;
    public final int mode;

    public ScrollFocusClearListener(SongListFragment songListFragment, int i) {
        this.mode = i;
        this.fragment = songListFragment;
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
        switch (this.mode) {
            case 0:
                // 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, the state when a finger starts
                // dragging; the idle and fling states are ignored.
                if (1 == i) {
                    View currentFocus = this.fragment.getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (1 == i) {
                    View currentFocus2 = this.fragment.getActivity().getCurrentFocus();
                    if (currentFocus2 != null) {
                        currentFocus2.clearFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
