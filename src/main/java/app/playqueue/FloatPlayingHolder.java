package app.playqueue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View cache for one listitem_floatplaying row of the floating lyric window's play queue.
 */
public final class FloatPlayingHolder {
    /**
     * Every field stays null until the code that inflates the row assigns it.
     */
    public TextView idText;
    public View chooseSongsLayout;
    public TextView titleText;
    public TextView singerText;
    public ImageView lyricIcon;
    public View playArrow;
    public ImageView typeTag;
    public View removeButton;
}
