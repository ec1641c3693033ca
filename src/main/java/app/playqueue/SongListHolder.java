/*
 * Holds the views of one song list row for SongListAdapter: the card, the checkbox, the text
 * fields and two button areas. The adapter shows either the sort layout with its up and down
 * buttons or the more layout.
 */
package app.playqueue;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.valrerel.musicplayer.views.StrokeTextView;

public final class SongListHolder {

    public MaterialCardView card;
    public CheckBox selectCheckBox;
    public ImageView moreButton;
    public ImageView typeTag;
    public StrokeTextView title;
    public TextView idText;
    public TextView summary;
    public TextView count;

    public LinearLayout sortLayout;
    public RelativeLayout moreLayout;
    public ImageView upButton;
    public ImageView downButton;
}
