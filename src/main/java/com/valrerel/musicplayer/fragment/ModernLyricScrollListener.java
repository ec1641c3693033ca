/*
 * Tracks which lyric row sits nearest the guide line while the modern player's lyric list scrolls.
 * That row is stored as the fragment's currentLyric, and its time is shown in thisLineTime.
 * ModernPlayFragment is used through its ClassicPlayFragment fields, and LyricScrollHandler
 * message 201 later scrolls to this currentLyric. Work happens only while lyricReady is set and
 * the provider has start times, and any exception ends the pass silently.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.AbsListView;
import android.widget.TextView;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

public final class ModernLyricScrollListener implements AbsListView.OnScrollListener {
    public final ModernPlayFragment fragment;

    public ModernLyricScrollListener(ModernPlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
        try {
            ClassicPlayFragment fragment = this.fragment;
            if (fragment.lyricReady && fragment.lyricProvider != null
                    && fragment.lyricProvider.startTime.size() > 0) {
                // The search starts from the middle of the visible children; with 9 children it
                // begins at index 3.
                int centerChild = (fragment.lyricList.getChildCount() / 2) - 1;
                // A negative offset means the row's top is above the guide line.
                float topOffset = fragment.lyricList.getChildAt(centerChild).getTop()
                        - fragment.rootView.findViewById(R.id.lyricLine).getTop();

                // Walk towards the child row closest to the lyric guide line
                while (true) {
                    // Steps down the list when the row is above the line, and up when it is below.
                    int neighborIndex = topOffset < 0f ? centerChild + 1 : centerChild - 1;
                    float neighborOffset = topOffset;

                    // When the neighbour lies outside the visible children, its offset stays equal
                    // to the current one, which ends the walk below.
                    if (neighborIndex >= 0 && neighborIndex <= fragment.lyricList.getChildCount() - 1) {
                        neighborOffset = fragment.lyricList.getChildAt(neighborIndex).getTop()
                                - fragment.rootView.findViewById(R.id.lyricLine).getTop();
                    }

                    // Each step must strictly shrink the distance, so the walk always ends;
                    // offsets of -10 and then 40 stop at the -10 row.
                    if (!(Math.abs(neighborOffset) < Math.abs(topOffset))) {
                        // The lyric index is the row's adapter position (first visible i plus
                        // child index) minus 1; with i 5 and child 3 it is 7.
                        int electionIndex = i + centerChild - 1;
                        // Indexes outside the provider's start-time list leave currentLyric
                        // unchanged.
                        if (electionIndex >= 0 && electionIndex < fragment.lyricProvider.startTime.size()) {
                            fragment.currentLyric =
                                    new Data.ALyric(electionIndex,
                                            fragment.lyricProvider.lyricList.get(electionIndex),
                                            fragment.lyricProvider.startTime.get(electionIndex),
                                            fragment.lyricProvider.startMillionTime.get(electionIndex),
                                            fragment.lyricList.getChildAt(centerChild)
                                                    .findViewById(R.id.item_lyric_text).getHeight());
                            ((TextView) fragment.rootView.findViewById(R.id.thisLineTime))
                                    .setText(fragment.currentLyric.displayTime);
                        }
                        return;
                    }

                    centerChild = neighborIndex;
                    topOffset = neighborOffset;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
