package app.playqueue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View cache for one listitem_playing row of the main screen's play queue.
 */
public final class PlayingViewHolder {

    /**
     * Every field stays null until the code that inflates the row assigns it.
     */
    public TextView indexText;
    public TextView titleText;
    public TextView singerText;
    public View itemLayout;
    public ImageView lyricIcon;
    public ImageView songTypeTag;
    public View playArrow;
    public View removeIcon;
}
