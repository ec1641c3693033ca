/*
 * Binds a list of Song objects to song rows for an AdapterView such as a ListView. It keeps the
 * full list and a displayed list, and sortBy swaps between them. getView inflates or recycles a
 * row and fills each child view from the song at that position, highlighting the search keyword
 * when one is set. It also posts a cover loader and attaches click listeners that carry the
 * position. The static themeColor and emptyPath are shared by every instance, and sortBy does not
 * notify the list, so changes show only once the rows are redrawn.
 */
package app.playqueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.SongListItemCallback;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.views.StrokeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class SongAdapter extends BaseAdapter {
    /**
     * Resolved from the theme's colorPrimaryVariant in the constructor; being static, each new
     * adapter overwrites the value that all instances use for normal titles.
     */
    public static int themeColor;
    /**
     * Rows whose song path equals this value get the teal title, the play icon and a hidden index.
     * While it is null, no path's equals matches, so no row gets that style. SongSearchAdapter
     * reads it too.
     */
    public static String emptyPath;
    /**
     * The very list passed to the constructor, so the default-order reversals in sortBy also
     * reorder the caller's list.
     */
    public final List<Song> allSongs;
    public final Context context;
    public final SparseBooleanArray checkedStates;
    public final ItemCallback fragment;
        /**
         * Reassigned on every getView call to the holder of the row being bound, so it refers only
         * to the row bound last.
         */
        public SongViewHolder holder;

        /**
         * Records which way allSongs currently faces; within this class only the two DEFAULT
         * branches of sortBy assign it.
         */
        public SortOrder sortOrder = SortOrder.DEFAULT_UP;
    /**
     * Either the same object as allSongs or a sorted copy made by sortBy; getView, getItem and
     * getCount read only this list.
     */
    public List<Song> displayedSongs;
    public boolean selectMode = false;
    public String keyword = null;

        public SongAdapter(Context context, List songs, SparseBooleanArray checkedPositions, SongListItemCallback callback) {
                super();

                // Both fields start as one shared list, the state that sortBy's default orders
                // restore.
                this.allSongs = this.displayedSongs = songs;
                this.context = context;
                this.checkedStates = checkedPositions;
                this.fragment = callback;
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                // With resolveRefs true, attribute references are followed, so data holds the
                // final color value.
                theme.resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
                themeColor = typedValue.data;
        }

    public void sortBy(SortOrder sortOrder) {
        // A default order reverses allSongs in place only when the direction really changes. For
        // example, DEFAULT_UP then DEFAULT_DW reverses once, and a second DEFAULT_DW leaves the
        // list alone.
        if (sortOrder == SortOrder.DEFAULT_UP) {
            this.displayedSongs = this.allSongs;
            if (this.sortOrder == SortOrder.DEFAULT_DW) {
                Collections.reverse(allSongs);
            }
            this.sortOrder = sortOrder;
            return;
        }

        if (sortOrder == SortOrder.DEFAULT_DW) {
            this.displayedSongs = this.allSongs;
            if (this.sortOrder == SortOrder.DEFAULT_UP) {
                Collections.reverse(allSongs);
            }
            this.sortOrder = sortOrder;
            return;
        }

        // Title, artist and album sorts work on a copy of the list now shown, so allSongs and
        // sortOrder are left untouched, and a later default request reverses only if allSongs
        // itself was reversed. List.sort is stable, so equal keys keep the previous view's order:
        // ARTIST_UP after TITLE_UP lists each artist's songs by title.
        ArrayList list = new ArrayList<>(displayedSongs);
        switch (sortOrder) {
            case TITLE_UP -> list.sort(new SongComparator(0));
            case TITLE_DW -> list.sort(new SongComparator(1));
            case ARTIST_UP -> list.sort(new SongComparator(2));
            case ARTIST_DW -> list.sort(new SongComparator(3));
            case ALBUM_UP -> list.sort(new SongComparator(4));
            case ALBUM_DW -> list.sort(new SongComparator(5));
        }
        this.displayedSongs = list;
    }

    @Override
    public int getCount() {
    // A null list counts as empty, so no row is requested from it.
    return displayedSongs == null ? 0 : displayedSongs.size();
    }

    @Override
    public Object getItem(int position) {
    return displayedSongs.get(position);
    }

        @Override
        public long getItemId(int position) {
                // The position doubles as the id, so a song's id changes whenever sorting moves
                // it.
                return position;
        }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Context context = this.context;
        // A fresh row is inflated with no parent and tagged with a new holder; a recycled row
        // hands its holder back through the tag.
        if (convertView == null) {
            holder = new SongViewHolder();
            view = View.inflate(context, R.layout.listitem_song, null);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SongViewHolder) view.getTag();
        }

        // Views are looked up again on every bind, so the holder's fields always match the row
        // being filled.
        holder.card = (MaterialCardView) view.findViewById(R.id.songCard);
        holder.selectBox = (CheckBox) view.findViewById(R.id.chb_select_way_point);
        holder.moreButton = (ImageView) view.findViewById(R.id.btn_more_vert);
        holder.titleView = (StrokeTextView) view.findViewById(R.id.item_title);
        holder.idView = (TextView) view.findViewById(R.id.item_id);
        holder.singerView = (TextView) view.findViewById(R.id.item_singer);
        holder.durationView = (TextView) view.findViewById(R.id.item_duration);
        holder.sizeView = (TextView) view.findViewById(R.id.item_size);
        holder.lyricIcon = (ImageView) view.findViewById(R.id.hasLyric);
        holder.playIcon = (ImageView) view.findViewById(R.id.playArrow);
        holder.typeTagIcon = (ImageView) view.findViewById(R.id.songTypeTag);
        holder.coverView = (ShapeableImageView) view.findViewById(R.id.albumCover);
        holder.typeView = (TextView) view.findViewById(R.id.item_type);

        if (selectMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        if (displayedSongs.get(position).getSongPath().equals(emptyPath)) {
            holder.titleView.setTextColor(context.getColor(R.color.teal_200));
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.idView.setVisibility(View.INVISIBLE);
        } else {
            holder.titleView.setTextColor(themeColor);
            holder.playIcon.setVisibility(View.GONE);
            holder.idView.setVisibility(View.VISIBLE);

        }

        if (this.keyword != null) {
            // Case-insensitive match of the quoted keyword, wrapped in a font tag through group $1
            // and rendered as HTML. Pattern.quote makes characters such as '.' or '(' match
            // literally. For example, keyword "lo" in "Hello Love" marks both "lo" and "Lo".
            String titleSearch = displayedSongs.get(position).getSongTitle().replaceAll("(?i)(" + Pattern.quote(keyword) + ")", "<font color=\"#03DAC5\">$1</font>");
            holder.titleView.setText(Html.fromHtml(titleSearch, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.titleView.setText(displayedSongs.get(position).getSongTitle());
        }

        // One-based index: position 0 shows 1.
        holder.idView.setText(String.valueOf(position + 1));

            // 设置歌曲类型图标
        holder.typeTagIcon.setImageResource(MediaFileUtils.getPathIcon(displayedSongs.get(position).getSongPath()));

        // The isOnlyOneLine preference caps the artist line at 1 line; otherwise it may wrap to
        // 10.
        if (AppPreferences.prefs.getBoolean("isOnlyOneLine", false) == true) {
            holder.singerView.setMaxLines(1);
        }
        else {
            holder.singerView.setMaxLines(10);
        }

        // An album name of the text "null" means no album, so only the artist is shown. Otherwise
        // the line reads "artist - album", for example "A - B".
        if (displayedSongs.get(position).getAlbumName().equals("null")) {
            if (this.keyword != null) {
                String singerSearch = displayedSongs.get(position).getArtistName();
                singerSearch = singerSearch.replaceAll("(?i)(" + Pattern.quote(keyword) + ")", "<font color=\"#03DAC5\">$1</font>");
                holder.singerView.setText(Html.fromHtml(singerSearch, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.singerView.setText(displayedSongs.get(position).getArtistName());
            }
        } else {
            if (this.keyword != null) {
                String singerSearch = displayedSongs.get(position).getArtistName()
                        + (!displayedSongs.get(position).getAlbumName().equals("null") ? (" - " + displayedSongs.get(position).getAlbumName()) : "");
                singerSearch = singerSearch.replaceAll("(?i)(" + Pattern.quote(keyword) + ")", "<font color=\"#03DAC5\">$1</font>");
                holder.singerView.setText(Html.fromHtml(singerSearch, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.singerView.setText(displayedSongs.get(position).getArtistName()
                        + (!displayedSongs.get(position).getAlbumName().equals("null") ? (" - " + displayedSongs.get(position).getAlbumName()) : ""));
            }
        }

        // A duration of zero or less shows N/A instead of a formatted time.
        holder.durationView.setText(displayedSongs.get(position).getSongDuration() > 0 ? MediaFileUtils.formatDuration(displayedSongs.get(position).getSongDuration()) : "N/A");
        // Paths that match the BV pattern show FileUtils.getSize of their song id. Every other
        // path shows its file size.
        if (displayedSongs.get(position).getSongPath().matches("^BV[a-zA-Z0-9]+")) {
            holder.sizeView.setText(com.blankj.utilcode.util.FileUtils.getSize(MediaFileUtils.getSongId(displayedSongs.get(position).getSongPath())));
        } else {
            holder.sizeView.setText(com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(displayedSongs.get(position).getSize(), 2));
        }
        // The song type is shown uppercased, so "mp3" becomes "MP3".
        holder.typeView.setText(displayedSongs.get(position).getType().toUpperCase());

        // A lyric path of the text "null" hides the icon. A path starting with INSIDE: gets the
        // tag icon, and any other path gets the subtitles icon.
        if (displayedSongs.get(position).getLyricPath().equals("null")) {
            holder.lyricIcon.setVisibility(View.GONE);
        } else {
            holder.lyricIcon.setVisibility(View.VISIBLE);
            if (displayedSongs.get(position).getLyricPath().startsWith("INSIDE:")) {
                holder.lyricIcon.setImageResource(R.drawable.round_local_offer_18);
            }
            else {
                holder.lyricIcon.setImageResource(R.drawable.round_subtitles_18);
            }
        }

        // The isCoverInList preference decides whether this row shows a cover at all.
        if (AppPreferences.prefs.getBoolean("isCoverInList", false) == true) {
            // 显示封面时切换图标
            holder.coverView.setVisibility(View.VISIBLE);
            // The cover loader is posted only for paths that exist as files or are audio- or
            // download-cached. Any other path gets the launcher icon straight away.
            if (com.blankj.utilcode.util.FileUtils.isFileExists(displayedSongs.get(position).getSongPath()) || MediaFileUtils.isAudioCached(displayedSongs.get(position).getSongPath()) || MediaFileUtils.isDownloadCached(displayedSongs.get(position).getSongPath())) {
                // A no-argument Handler binds to the calling thread's Looper, so the loader runs
                // as a later message on that thread rather than during this bind. It is built with
                // 1 here and with 0 in SongSearchAdapter.
                new Handler().post(new CoverLoaderTask(position, 1, view, this));
            } else {
                ((ShapeableImageView) view.findViewById(R.id.albumCover)).setImageResource(R.drawable.ic_launcher_foreground);
            }
        } else {
            // 隐藏封面
            holder.coverView.setImageBitmap(null);
            // Clearing the bitmap stops a recycled row from keeping an earlier song's cover.
            holder.coverView.setVisibility(View.GONE);
        }
        // SparseBooleanArray.get returns false for positions never set, so such rows stay
        // unticked.
        holder.selectBox.setChecked(this.checkedStates.get(position));
        // Listeners are rebuilt on every bind so a recycled row acts on its current position, not
        // the one it was first built for.
        holder.moreButton.setOnClickListener(new ViewClickListener(this, position, 1));
        holder.card.setOnClickListener(new AdapterClickListener(position, 1, view, this));
        holder.card.setOnLongClickListener(new AdapterLongClickListener(position, 1, view, this));
        return view;
    }

}
