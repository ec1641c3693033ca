/*
 * Handles two messages on the looper it is built with, to keep the classic lyric list centred.
 * Message 200 ends a manual scroll: auto-scroll resumes, the highlighted line is scrolled back,
 * the skip-to layout is hidden and the scroll thread stops. Message 201 scrolls to the chosen
 * currentLyric and clears lyricReady.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.LyricState;

public final class LyricScrollHandler extends Handler {
    public final ClassicPlayFragment fragment;

    public LyricScrollHandler(ClassicPlayFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 200) {
            fragment.autoScroll = true;
            if (fragment.lyricProvider.state == LyricState.COMPLETED) {
                // The top offset is half the list height minus one and a half highlighted rows; a
                // 1000 px list with 60 px rows gives 410 px.
                fragment.lyricList.smoothScrollToPositionFromTop(fragment.lyricAdapter.highlightPosition,
                        fragment.lyricList.getHeight() / 2 - fragment.lyricAdapter.highlightHeight * 3 / 2);
            }
            fragment.rootView.findViewById(R.id.lyricSkipToLayout).setVisibility(View.INVISIBLE);
            fragment.stopScrollThread();
        } else if (msg.what == 201) {
            Data.ALyric aLyric = fragment.currentLyric;
            if (aLyric != null && fragment.lyricProvider.state == LyricState.COMPLETED) {
                // Centres the row after currentLyric.position; a 1000 px list and a 60 px line
                // give an offset of 470 px.
                fragment.lyricList.smoothScrollToPositionFromTop(aLyric.position + 1,
                        (int) (fragment.lyricList.getHeight() / 2 - fragment.currentLyric.height / 2.0f));
            }
            // lyricReady is cleared even when no scroll happened, which stops
            // ModernLyricScrollListener from picking lines until the flag is set again.
            fragment.lyricReady = false;
        }
    }
}
