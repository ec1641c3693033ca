/*
 * Binds search results to song rows and shows, under each row, the names of the song lists the
 * song came from. The constructor supplies the songs and a map from song path to its source lists,
 * and getView reads both by position and by path. Row filling follows SongAdapter: it highlights
 * the keyword in the title and artist line and styles rows whose path equals SongAdapter.emptyPath
 * apart. It hands cover loading and clicks to the same task and listener classes, built with 0
 * instead of 1.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.SongListItemCallback;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.views.StrokeTextView;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class SongSearchAdapter extends BaseAdapter {
    public final List<Song> songs;
    /**
     * Raw map from song path to a list of Data.SongList. getView casts each value, so every shown
     * song's path needs an entry, or the lookup yields null and the row cannot be built.
     */
    public final Map sourceMap;
    public final Context context;
    public final SparseBooleanArray checkedStates;
    public final ItemCallback fragment;
    /**
     * Reassigned on every bind, so it refers only to the row bound last.
     */
    public ItemViewHolder holder;
    /**
     * Separate from SongAdapter.themeColor but filled the same way, and overwritten by each new
     * instance.
     */
    public static int themeColor;

    public boolean selectMode = false;
    public String keyword= null;

    public SongSearchAdapter(Context context, List songs, Map sourceMap, SparseBooleanArray chosenSongPositions, SongListItemCallback callback) {
        super();

        // Kept as given, with no sorting here, so positions index this list directly.
        this.songs = songs;
        this.sourceMap = sourceMap;
        this.context = context;
        this.checkedStates = chosenSongPositions;
        this.fragment = callback;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        themeColor = typedValue.data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested from it.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Context context = this.context;
        // Inflates the search row layout with no parent, or reuses a recycled row's holder from
        // its tag.
        if (convertView == null) {
            holder = new ItemViewHolder();
            view = View.inflate(context, R.layout.listitem_song_search, null);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        // Views are looked up again on every bind, so the holder always matches the row being
        // filled.
        holder.cardView = (MaterialCardView) view.findViewById(R.id.songCard);
        holder.checkBox = (CheckBox) view.findViewById(R.id.chb_select_way_point);
        holder.moreButton = (ImageView) view.findViewById(R.id.btn_more_vert);
        holder.strokedTitle = (StrokeTextView) view.findViewById(R.id.item_title);
        holder.index = (TextView) view.findViewById(R.id.item_id);
        holder.singer = (TextView) view.findViewById(R.id.item_singer);
        holder.duration = (TextView) view.findViewById(R.id.item_duration);
        holder.size = (TextView) view.findViewById(R.id.item_size);
        holder.lyricIcon = (ImageView) view.findViewById(R.id.hasLyric);
        holder.playArrow = (ImageView) view.findViewById(R.id.playArrow);
        holder.songTypeTag = (ImageView) view.findViewById(R.id.songTypeTag);
        holder.albumCover = (ShapeableImageView) view.findViewById(R.id.albumCover);
        holder.sourceLayout = (LinearLayout) view.findViewById(R.id.sourceLayout);

        // In select mode the checkbox takes the place of the row's more button.
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // The playing song (its path equals SongAdapter.emptyPath) gets the highlighted style.
        if (songs.get(position).getSongPath().equals(SongAdapter.emptyPath)) {
            holder.strokedTitle.setTextColor(context.getColor(R.color.teal_200));
            holder.playArrow.setVisibility(View.VISIBLE);
            holder.index.setVisibility(View.INVISIBLE);
        } else {
            holder.strokedTitle.setTextColor(themeColor);
            holder.playArrow.setVisibility(View.GONE);
            holder.index.setVisibility(View.VISIBLE);

        }


        //关键词高亮显示
        if (this.keyword != null) {
            // Title and artist line share the same case-insensitive, quoted-keyword replacement.
            // In the artist line the keyword can also match inside the joined album name; for
            // example, keyword "best" is marked in "Artist - Best Of".
            String titleSearch = songs.get(position).getSongTitle().replaceAll("(?i)(" + Pattern.quote(keyword) + ")", "<font color=\"#03DAC5\">$1</font>");
            holder.strokedTitle.setText(Html.fromHtml(titleSearch, Html.FROM_HTML_MODE_LEGACY));
            String singerSearch = "";
            // An album name of the text "null" leaves the artist alone; otherwise the line becomes
            // "artist - album".
            if(songs.get(position).getAlbumName().equals("null")){
                singerSearch = songs.get(position).getArtistName();
                singerSearch = singerSearch.replaceAll("(?i)(" + Pattern.quote(keyword) + ")", "<font color=\"#03DAC5\">$1</font>");
            } else {
                singerSearch = songs.get(position).getArtistName() + (!songs.get(position).getAlbumName().equals("null") ? (" - " + songs.get(position).getAlbumName()) : "");
                singerSearch = singerSearch.replaceAll("(?i)(" + Pattern.quote(keyword) + ")", "<font color=\"#03DAC5\">$1</font>");
            }
            holder.singer.setText(Html.fromHtml(singerSearch, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.strokedTitle.setText(songs.get(position).getSongTitle());
            String singer = "";
            if(songs.get(position).getAlbumName().equals("null"))
                singer = songs.get(position).getArtistName();
            else
                singer = songs.get(position).getArtistName() + (!songs.get(position).getAlbumName().equals("null") ? (" - " + songs.get(position).getAlbumName()) : "");
            holder.singer.setText(singer);
        }

        // One-based index: position 0 shows 1.
        holder.index.setText(String.valueOf(position + 1));
        holder.songTypeTag.setImageResource(MediaFileUtils.getPathIcon(songs.get(position).getSongPath()));
        // The isOnlyOneLine preference caps the artist line at 1 line, otherwise 10.
        if (AppPreferences.prefs.getBoolean("isOnlyOneLine", false) == true) {
            holder.singer.setMaxLines(1);
        }
        else {
            holder.singer.setMaxLines(10);
        }

        // A duration of zero or less shows N/A.
        holder.duration.setText(songs.get(position).getSongDuration() > 0 ? MediaFileUtils.formatDuration(songs.get(position).getSongDuration()) : "N/A");

        // Unlike SongAdapter, every row shows its byte count formatted with two decimals, whatever
        // its path.
        holder.size.setText(com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(songs.get(position).getSize(), 2));

        // A lyric path of "null" hides the icon, and an INSIDE: prefix picks the tag icon over the
        // subtitles icon.
        if (songs.get(position).getLyricPath().equals("null")) {
            holder.lyricIcon.setVisibility(View.GONE);
        } else {
            holder.lyricIcon.setVisibility(View.VISIBLE);
            if (songs.get(position).getLyricPath().startsWith("INSIDE:")) {
                holder.lyricIcon.setImageResource(R.drawable.round_local_offer_18);
            }
            else {
                holder.lyricIcon.setImageResource(R.drawable.round_subtitles_18);
            }
        }

        /**
         * 封面加载设置
         */
        if (AppPreferences.prefs.getBoolean("isCoverInList", false) == true) {
            // 显示封面并异步加载
            holder.albumCover.setVisibility(View.VISIBLE);
            // The loader is posted for every row here, with no check that the file exists or is
            // cached. The no-argument Handler runs it later on this thread's Looper.
            new Handler().post(new CoverLoaderTask(position, 0, view, this));
        } else {
            // 隐藏封面
            holder.albumCover.setImageBitmap(null);
            holder.albumCover.setVisibility(View.GONE);
        }

        // Positions never set in the SparseBooleanArray read as false and stay unticked.
        holder.checkBox.setChecked(checkedStates.get(position));
        // Listeners are rebuilt on every bind so a recycled row acts on its current position.
        holder.moreButton.setOnClickListener(new ViewClickListener(this, position, 0));
        holder.cardView.setOnClickListener(new AdapterClickListener(position, 0, view, this));
        holder.cardView.setOnLongClickListener(new AdapterLongClickListener(position, 0, view, this));
        // Rows are recycled, so without clearing first each rebind would add one more source
        // label.
        holder.sourceLayout.removeAllViews();
        TextView itemView = new TextView(context);
        String p = songs.get(position).getSongPath();
        // Joins the source list names with 、 after a fixed label, so lists A and B give the label
        // followed by A、B. An empty source list leaves the label alone.
        itemView.setText("来源歌单：" + ((List<Data.SongList>) sourceMap.get(p)).stream()
                .map(Data.SongList::getName)
                .collect(Collectors.joining("、")));
        holder.sourceLayout.addView(itemView);

        return view;
    }
}
