/*
 * Shows the lines of a LyricData as rows of listitem_lyric. Rows marked in the shared highlighted
 * array are drawn in highlightColor at full opacity and all others in dimColor at 0.6 alpha. Text
 * size and color choice come from AppPreferences at construction. applyLyricColor turns a color id
 * into both colors and saves a changed id. While binding a highlighted row, the adapter stores
 * that row's position and height in public fields.
 */
package app.playqueue;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.util.AppUtils;

public final class LyricAdapter extends BaseAdapter {
    public final LyricData lyrics;
    public final Context context;
    /**
     * Owned by the caller, which marks the rows to highlight; positions missing from it count as
     * not highlighted.
     */
    public final SparseBooleanArray highlighted;
    public LyricHolder holder;
    /**
     * In sp and applied to every row; defaults to 16.
     */
    public int textSize;
    public int highlightPosition;
    public int highlightHeight;
    public int highlightColor;
    public int dimColor;
    public int colorId;

    public LyricAdapter(Context context, LyricData lyricData, SparseBooleanArray sparseBooleanArray) {
        this.lyrics = lyricData;
        this.context = context;
        this.highlighted = sparseBooleanArray;
        this.textSize = AppPreferences.prefs.getInt("lyricTextSize", 16);
        this.colorId = AppPreferences.prefs.getInt("lyricColorId", 1);
        // Passing the loaded id turns the save step into a no-op, so construction only computes
        // the colors.
        applyLyricColor(this.colorId);
    }

    public final void applyLyricColor(int colorId) {
        // Saves only when the id differs from the current one. Ids outside 0 to 4 use the same
        // color as id 1.
        if (colorId != this.colorId) {
            AppPreferences.prefsEditor.putInt("lyricColorId", colorId).apply();
        }
        this.colorId = colorId;
        switch (this.colorId) {
            case 0:
                this.highlightColor = -769226;
                break;
            case 1:
            default:
                this.highlightColor = -16537100;
                break;
            case 2:
                this.highlightColor = -11751600;
                break;
            case 3:
                this.highlightColor = -16121;
                break;
            case 4:
                this.highlightColor = -10011977;
                break;
        }
        // blend the highlight color toward the background twice for the inactive lines
        this.dimColor = Integer.parseUnsignedInt("ff" + AppUtils.mixHexColors("#" + Integer.toHexString(this.highlightColor).substring(2), "#" + Integer.toHexString(context.getColor(R.color.lyricBackgroundColor)).substring(2)).substring(1), 16);
        // This pass mixes highlightColor with the first result instead of with the background.
        this.dimColor = Integer.parseUnsignedInt("ff" + AppUtils.mixHexColors("#" + Integer.toHexString(this.highlightColor).substring(2), "#" + Integer.toHexString(this.dimColor).substring(2)).substring(1), 16);
    }

    @Override
    public final int getCount() {
        return this.lyrics.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.lyrics.lyricList.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
        if (view == null) {
            this.holder = new LyricHolder();
            view = View.inflate(context, R.layout.listitem_lyric, null);
            view.setTag(this.holder);
        } else {
            this.holder = (LyricHolder) view.getTag();
        }
        LyricHolder holder = this.holder;
        LyricData lyricData = this.lyrics;
        holder.lyricText = view.findViewById(R.id.item_lyric_text);
        // Read on every bind. When it is off, only the text before the first newline is shown, so
        // "line\ntranslation" becomes "line".
        boolean isLyricTranslateEnabled = AppPreferences.isLyricTranslateEnabled();
        TextView textView = this.holder.lyricText;
        if (isLyricTranslateEnabled) {
            textView.setText(lyricData.lyricList.get(i));
        } else {
            textView.setText(lyricData.lyricList.get(i).split("\n")[0]);
        }
        if (this.highlighted.get(i, false)) {
            this.holder.lyricText.setAlpha(1.0f);
            this.holder.lyricText.setTextColor(this.highlightColor);
            // Both branches set alpha, color and size, so a recycled row does not keep the look of
            // the row it showed before.
            this.holder.lyricText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
            // getHeight gives the height from the view's last layout, so a freshly inflated row
            // reports 0 here.
            this.highlightHeight = this.holder.lyricText.getHeight();
            this.highlightPosition = i;
        } else {
            this.holder.lyricText.setAlpha(0.6f);
            this.holder.lyricText.setTextColor(this.dimColor);
            this.holder.lyricText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        }
        return view;
    }
}
