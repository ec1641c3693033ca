/*
 * Holds the views of one song row so an adapter can reach them from a recycled row without looking
 * them up again. These are the cover, index, title, duration, singer, icons, source layout,
 * checkbox, size and card. Every field is public and starts null.
 */
package app.playqueue;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.valrerel.musicplayer.views.StrokeTextView;

public final class ItemViewHolder {

    public ShapeableImageView albumCover;
    public TextView index;
    public StrokeTextView strokedTitle;
    public TextView duration;
    public TextView singer;
    public ImageView lyricIcon;
    public ImageView songTypeTag;
    public ImageView playArrow;
    public ImageView moreButton;
    public LinearLayout sourceLayout;
    public CheckBox checkBox;
    public TextView size;
    public MaterialCardView cardView;
}
