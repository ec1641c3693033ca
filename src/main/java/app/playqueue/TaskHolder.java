package app.playqueue;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View cache for one upload task row, holding separate upload and download progress bars.
 */
public final class TaskHolder {

    public LinearLayout detailLayout;
    public TextView stateText;
    public TextView countText;
    public CheckBox checkBox;
    public ImageView statusIcon;
    public ImageView typeIcon;
    public TextView title;
    public TextView subtitle;
    public TextView url;
    public ProgressBar uploadProgress;
    public ProgressBar downloadProgress;
    public TextView speedText;
    public TextView percentText;
    public TextView sizeText;
    public RelativeLayout actionLayout;
    public ImageView actionIcon;
    public ImageView retryIcon;
}
