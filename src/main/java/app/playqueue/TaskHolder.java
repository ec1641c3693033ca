package app.playqueue;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View cache for one upload task row, with the upload progress bars of its song and its lyric.
 */
public final class TaskHolder {

    public LinearLayout detailLayout;
    public TextView lyricSizeText;
    public TextView errorText;
    public CheckBox checkBox;
    public ImageView deleteButton;
    public ImageView lyricIcon;
    public TextView indexText;
    public TextView titleText;
    public TextView artistText;
    public ProgressBar uploadProgress;
    public ProgressBar lyricUploadProgress;
    public TextView lyricPathText;
    public TextView songSizeText;
    public TextView songPathText;
    public RelativeLayout lyricProgressLayout;
    public ImageView stateIcon;
    public ImageView typeTag;
}
