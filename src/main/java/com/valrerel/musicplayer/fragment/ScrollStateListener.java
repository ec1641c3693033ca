package com.valrerel.musicplayer.fragment;

import android.content.ComponentCallbacks;
import android.widget.AbsListView;

import com.valrerel.musicplayer.services.LanriViaService;

/**
 * In mode 0, scroll changes are ignored. In any other mode, target must be a LanriViaService, or
 * the cast throws.
 */
public final class ScrollStateListener implements AbsListView.OnScrollListener {
    public final ComponentCallbacks target;
    public final int mode;

    public ScrollStateListener(ComponentCallbacks target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (this.mode) {
            case 0:
                // the info list does not react to scroll state changes
                return;
            default:
                // Both touch scrolling and fling count as started. Only the idle state counts as
                // stopped.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    LanriViaService lanriViaService = (LanriViaService) this.target;
                    lanriViaService.onLyricScrollStarted();
                } else {
                    LanriViaService lanriViaService = (LanriViaService) this.target;
                    lanriViaService.onLyricScrollStopped();
                }
                return;
        }
    }
}
