/*
 * Holds the child views of one song row so SongAdapter can reach them through the row's tag.
 * getView reassigns every field each time it binds that row.
 */
package app.playqueue;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.valrerel.musicplayer.views.StrokeTextView;

public final class SongViewHolder {
    public MaterialCardView card;
    public CheckBox selectBox;
    public ImageView moreButton;
    public StrokeTextView titleView;
    public TextView idView;
    public TextView singerView;
    public TextView durationView;
    public TextView sizeView;
    public ImageView lyricIcon;
    public ImageView playIcon;
    public ImageView typeTagIcon;
    public ShapeableImageView coverView;
    public TextView typeView;
}
