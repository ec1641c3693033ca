/*
 * Binds the media session play queue to list rows, one per MediaSessionCompat.QueueItem, and marks
 * the row whose media URI equals the static playingUri. Construction resolves the theme's default
 * title color. It also shows the delete-not-found control only when some item's path icon is the
 * warning drawable. Each bound row gets its own remove, click and long-click listeners carrying
 * this adapter and the position. When they fire, they reach the queue and the host through this
 * adapter.
 */
package app.playqueue;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import java.util.List;
import java.util.stream.Collectors;

import app.listeners.MenuHolder;

public final class PlayingQueueAdapter extends BaseAdapter {

    /**
     * Static, so setting it changes which row is marked in every instance on the next bind.
     */
    public static String playingUri = "";
    public final Context context;
    /**
     * Raw list of MediaSessionCompat.QueueItem. Null counts as empty for getCount and both index
     * lookups, but getView and getItem expect it filled.
     */
    public List queue;
    public final MenuHolder host;
    /**
     * Holds the holder of the row bound last and is reassigned on each getView call.
     */
    public PlayingViewHolder holder;
    /**
     * Static and written by every constructor, so the newest adapter's theme sets the color for
     * all of them.
     */
    public static int defaultTextColor;

    public PlayingQueueAdapter(Context context, List playQueue, MenuHolder host) {
        this.queue = playQueue;
        this.context = context;
        this.host = host;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Resolving with references followed leaves the final color value in data.
        theme.resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        defaultTextColor = typedValue.data;
        // Scans the queue as it is at construction. A warning item anywhere makes the control
        // visible, and a queue with none, or a null queue, hides it.
        int isDeleteNotFoundVisible = indexOfErrorItem() == -1 ? View.GONE : View.VISIBLE;
        host.activity.findViewById(R.id.delete_not_found).setVisibility(isDeleteNotFoundVisible);
    }

    /**
     * Returns the row of the first item whose path icon is the warning drawable, or -1 when there
     * is none or the queue is null.
     */
    public int indexOfErrorItem() {
        if (this.queue != null) {
            for (MediaSessionCompat.QueueItem queueItem : (List<MediaSessionCompat.QueueItem>)this.queue) {
                int icon = MediaFileUtils.getPathIcon(queueItem.getDescription().getMediaUri().toString());
                if (R.drawable.round_warning_24 == icon) {
                    return this.queue.indexOf(queueItem);
                }
            }
        }
        return -1;
    }

    public int indexOfPlayingItem() {
        // A null queue and a URI not found both give 0, so a result of 0 does not prove that the
        // first row is playing.
        if (this.queue == null) return 0;
        // The index is the row of the first item with playingUri, so with URIs [a, a, b] and
        // playingUri b it returns 2.
        int playingIndex= ((List<String>)
                    queue.stream()
                    .map(i -> ((MediaSessionCompat.QueueItem) i).getDescription().getMediaUri().toString())
                    .collect(Collectors.toList())
                    )
                    .indexOf(playingUri);

        return playingIndex == -1 ? 0 : playingIndex;
    }

    @Override
    public int getCount() {
        return queue == null ? 0 : queue.size();
    }

    @Override
    public Object getItem(int position) {
        return queue.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and tagged with a fresh holder only when nothing can be recycled.
        // A recycled row brings back its holder through the tag.
        if (convertView == null) {
            holder = new PlayingViewHolder();
            convertView = View.inflate(context, R.layout.listitem_playing, null);
            convertView.setTag(holder);
        } else {
            holder = (PlayingViewHolder) convertView.getTag();
        }
        // Views are looked up again on every bind, so the holder always points into the row being
        // bound.
        holder.indexText = convertView.findViewById(R.id.item_id);
        holder.itemLayout = convertView.findViewById(R.id.choose_songs);
        holder.titleText = convertView.findViewById(R.id.item_title);
        holder.singerText = convertView.findViewById(R.id.item_singer);
        convertView.findViewById(R.id.item_duration);
        holder.lyricIcon = convertView.findViewById(R.id.hasLyric);
        holder.playArrow = convertView.findViewById(R.id.playArrow);
        holder.songTypeTag = convertView.findViewById(R.id.songTypeTag);
        holder.removeIcon = convertView.findViewById(R.id.item_remove_this);
        // Shown one-based: position 0 displays 1.
        holder.indexText.setText(String.valueOf(position + 1));

        if (position >= 0 && position < this.queue.size()) {  //Position may lie outside the queue.
            holder.titleText.setText(((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getTitle());
            holder.songTypeTag.setImageResource(MediaFileUtils.getPathIcon(((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getMediaUri().toString()));
            holder.removeIcon.setVisibility(View.VISIBLE);

            // The playing row's title turns teal. Every other row is reset to defaultTextColor,
            // which matters when a recycled row was the playing one before.
            if (playingUri.equals(((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getMediaUri().toString())) {
                holder.titleText.setTextColor(context.getColor(R.color.teal_200));
            } else {
                holder.titleText.setTextColor(defaultTextColor);
            }

            // A missing subtitle shows the literal text null after the dash.
            if (((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getSubtitle() == null) {
                holder.singerText.setText(" - " + "null");
            } else {
                try {
                    // Keeps only the part before the first " - ", so subtitle "Singer - Album"
                    // shows " - Singer". A subtitle of exactly " - " splits to an empty array, so
                    // index 0 throws and the catch shows the whole subtitle.
                    holder.singerText.setText(" - " + String.valueOf(((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getSubtitle()).split(" - ")[0]);
                } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                    holder.singerText.setText(" - " + ((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getSubtitle());
                } catch (Exception exception) {
                    holder.singerText.setText(" - null");
                }
            }

            // The lyric icon appears only when the LYRIC_URI extra is present and is not the text
            // null. The extras bundle must exist.
            if (((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getExtras().getString("LYRIC_URI") != null && !((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getExtras().getString("LYRIC_URI").equals("null")) {
                holder.lyricIcon.setVisibility(View.VISIBLE);
                // An INSIDE: prefix picks the tag icon, and any other lyric URI picks the
                // subtitles icon.
                if (((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getExtras().getString("LYRIC_URI").startsWith("INSIDE:")) {
                    holder.lyricIcon.setImageResource(R.drawable.round_local_offer_18);
                } else {
                    holder.lyricIcon.setImageResource(R.drawable.round_subtitles_18);
                }
            } else {
                holder.lyricIcon.setVisibility(View.GONE);
            }

            // On the playing row the arrow takes the place of the index number. The index stays
            // laid out as INVISIBLE, so the row's width does not shift.
            if (playingUri.equals(((MediaSessionCompat.QueueItem) this.queue.get(position)).getDescription().getMediaUri().toString())) {
                holder.playArrow.setVisibility(View.VISIBLE);
                holder.indexText.setVisibility(View.INVISIBLE);
            } else {
                holder.playArrow.setVisibility(View.INVISIBLE);
                holder.indexText.setVisibility(View.VISIBLE);
            }
            // Fresh listeners capture this position on each bind, so a recycled row never acts on
            // its old position.
            holder.removeIcon.setOnClickListener(new PlaylistRemoveListener(this, position));
            holder.itemLayout.setOnClickListener(new QueueItemClickListener(this, position));
            holder.itemLayout.setOnLongClickListener(new QueueItemLongClickListener(this, position));
            return convertView;
        }
        // For a position outside the queue, the title shows a fixed message, the remove icon and
        // arrow are hidden, and no listeners are set.
        holder.titleText.setText("出了点问题，请刷新重试");
        holder.removeIcon.setVisibility(View.INVISIBLE);
        holder.playArrow.setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
