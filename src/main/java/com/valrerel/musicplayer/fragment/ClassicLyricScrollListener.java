/*
 * While the lyric list scrolls, finds the visible row whose top lies nearest the fixed lyric-line
 * marker. It makes that row's lyric the fragment's current lyric and shows its time beside the
 * marker. It acts only once lyricReady is set (the touch listener sets it on a drag) and only when
 * lyrics with start times are loaded.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.AbsListView;
import android.widget.TextView;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

public final class ClassicLyricScrollListener implements AbsListView.OnScrollListener {
    public final ClassicPlayFragment fragment;

    public ClassicLyricScrollListener(ClassicPlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
        try {
            if (this.fragment.lyricReady && this.fragment.lyricProvider !=null && this.fragment.lyricProvider.startTime.size() > 0) {
                // The search starts from the middle child: with 9 children it starts at 9/2-1 = 3.
                // With fewer than two children the index is -1 and getChildAt returns null; the
                // resulting exception is caught at the end and ignored.
                int centralItemIndex = this.fragment.lyricList.getChildCount()/2-1;
                float difference = this.fragment.lyricList.getChildAt(centralItemIndex).getTop()-this.fragment.rootView.findViewById(R.id.lyricLine).getTop();
                int tempIndex = centralItemIndex;
                // Walk towards the child whose top is closest to the lyric line
                loop:
                while(true) {
                    boolean shouldRepeat=false;
                    // A negative difference means the row sits above the marker, so the next row
                    // down is tried; otherwise the row above is tried. A step is taken only if it
                    // strictly shrinks the distance, so the loop always ends.
                    if (difference<0) {
                        if ((tempIndex+1)  >= 0 && (tempIndex + 1) <= (fragment.lyricList.getChildCount()-1)) {
                            shouldRepeat = (Math.abs((fragment.lyricList.getChildAt(tempIndex +1).getTop()-fragment.rootView.findViewById(R.id.lyricLine).getTop()))< Math.abs(difference))?true:false;
                        }
                    } else {
                        if ((tempIndex-1)  >= 0 && (tempIndex - 1) <= (fragment.lyricList.getChildCount()-1)) {
                            shouldRepeat = (Math.abs((fragment.lyricList.getChildAt(tempIndex -1).getTop()-fragment.rootView.findViewById(R.id.lyricLine).getTop()))< Math.abs(difference))?true:false;
                        }
                    }
                    if (shouldRepeat) {
                        if (difference<0) {
                            tempIndex += 1;
                            difference = fragment.lyricList.getChildAt(tempIndex).getTop() - fragment.rootView.findViewById(R.id.lyricLine).getTop();
                        } else {
                            tempIndex -= 1;
                            difference = fragment.lyricList.getChildAt(tempIndex).getTop() - fragment.rootView.findViewById(R.id.lyricLine).getTop();
                        }
                    } else {
                        break loop;
                    }
                }
                // Child tempIndex is adapter position i+tempIndex, and the lyric index is that
                // position minus one. For example, first visible item 5 and tempIndex 4 select
                // lyric 8. Position 0 maps to -1 and is rejected by this bounds check.
                if ((tempIndex-1+i)>=0 && (tempIndex-1+i)<fragment.lyricProvider.startTime.size()) {
                    fragment.currentLyric = new Data.ALyric(tempIndex-1+i, fragment.lyricProvider.lyricList.get(tempIndex-1+i), fragment.lyricProvider.startTime.get(tempIndex-1+i), fragment.lyricProvider.startMillionTime.get(tempIndex-1+i), fragment.lyricList.getChildAt(tempIndex).findViewById(R.id.item_lyric_text).getHeight());
                    ((TextView)fragment.rootView.findViewById(R.id.thisLineTime)).setText(fragment.currentLyric.displayTime);
                }
            }
        } catch (Exception e) {
        }
    }
}
