/*
 * Resets the lyric view of ClassicPlayFragment. It refreshes the lyric list and replaces the
 * current lyric with a placeholder line, then shows that placeholder's time.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.TextView;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.VoidCallback;

public final class ClassicPlayLyricListener implements VoidCallback {

    public final ClassicPlayFragment resetLyric;

    public ClassicPlayLyricListener(ClassicPlayFragment resetLyric1) {
        this.resetLyric = resetLyric1;
    }

    @Override
    public final void execute() {
        this.resetLyric.lyricAdapter.notifyDataSetChanged();
        // The placeholder is assigned before the time view is set, so the view shows the new
        // lyric's displayTime and not the time of the line it replaces.
        this.resetLyric.currentLyric = new Data.ALyric(0, "", "00:00", 0L, 0.1F);
        ((TextView) resetLyric.rootView.findViewById(R.id.thisLineTime)).setText(this.resetLyric.currentLyric.displayTime);
    }
}
