/*
 * Caches the text view of one lyric row for LyricAdapter's recycling.
 */
package app.playqueue;

import android.widget.TextView;

public final class LyricHolder {

    public TextView lyricText;
}
