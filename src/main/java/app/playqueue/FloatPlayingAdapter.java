/*
 * Binds the playback queue, a list of MediaSessionCompat.QueueItem, to rows of
 * listitem_floatplaying. The row whose media URI string equals the static currentUrl gets a
 * colored title and a play arrow. Each row shows its 1-based position, the title, the subtitle up
 * to its first " - ", a lyric icon chosen from the LYRIC_URI extra, and a source icon chosen from
 * the form of the media URI and whether it is cached. Each row's remove button gets a
 * QueueRemoveListener and its body a QueueSkipListener. Both hold the row position and read the
 * item back from this adapter's queue on click, so the queue must not shift between binding and a
 * click without a rebind.
 */
package app.playqueue;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.playback.SongListStore;

import java.util.List;
import java.util.stream.Collectors;

public final class FloatPlayingAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it. getView calls equals on it, so it must be set before
     * the list is drawn.
     */
    public static String currentUrl;
    /**
     * The click listeners cast this to LanriViaCallback to reach the service's media controller.
     */
    public final PlayQueueListener controller;
    public final Context context;
    /**
     * Reassigned in each getView to the holder of the row being bound, so it only has meaning
     * during that call.
     */
    public FloatPlayingHolder holder;
    /**
     * Raw list of MediaSessionCompat.QueueItem; null makes getCount and currentIndex return 0.
     */
    public List queue;

    public FloatPlayingAdapter(Context context, List queueItems, PlayQueueListener controller) {
        this.queue = queueItems;
        this.context = context;
        this.controller = controller;
    }

    /**
     * Maps every item through ItemMapper(2) and searches the mapped list for currentUrl, building
     * a new list on each call. With mapped values [a, b, c] and currentUrl b it returns 1. A null
     * queue also gives 0, which callers cannot tell apart from the first row.
     */
    public final int currentIndex() {
        List queue = this.queue;
        if (queue == null) {
            return 0;
        }

        // The row of the first item with the current URL; if the track is not found, it falls
        // back to 0.
        final int indexOf = ((List) queue.stream().map(new com.valrerel.musicplayer.fragment.ItemMapper(2)).collect(Collectors.toList())).indexOf(currentUrl);
        return indexOf == -1 ? 0 : indexOf;
    }

    @Override
    public final int getCount() {
        return this.queue == null ? 0 : this.queue.size();
    }

    @Override
    public final Object getItem(int i) {
        // Expects a non-null queue and i within 0 to getCount() - 1.
        return this.queue.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
        // A null view means there is nothing to recycle, so a new holder is created and stored as
        // the tag; a recycled view brings back its own holder.
        if (view == null) {
            this.holder = new FloatPlayingHolder();
            view = View.inflate(context, R.layout.listitem_floatplaying, null);
            view.setTag(this.holder);
        } else {
            this.holder = (FloatPlayingHolder) view.getTag();
        }
        FloatPlayingHolder holder = this.holder;
        List list = this.queue;
        // The holder's views are looked up again on every bind, recycled or not, so a holder is
        // filled before it is used.
        holder.idText = view.findViewById(R.id.item_id);
        this.holder.chooseSongsLayout = view.findViewById(R.id.choose_songs);
        this.holder.titleText = view.findViewById(R.id.item_title);
        this.holder.singerText = view.findViewById(R.id.item_singer);
        view.findViewById(R.id.item_duration);
        this.holder.lyricIcon = view.findViewById(R.id.hasLyric);
        this.holder.playArrow = view.findViewById(R.id.playArrow);
        this.holder.typeTag = view.findViewById(R.id.songTypeTag);
        this.holder.removeButton = view.findViewById(R.id.item_remove_this);
        this.holder.idText.setText(String.valueOf(i + 1));
        this.holder.titleText.setText(((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getTitle());
        ImageView typeTag = this.holder.typeTag;
        String uri = ((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getMediaUri().toString();
        boolean isHttp = uri.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*");
        // choose the source icon from the URI scheme and whether the audio is cached
        int iconRes = R.drawable.outline_offline_pin_float_24;
        if (isHttp) {
            Data.ServerSettings settings = AppPreferences.getServerSettings();
            // && binds tighter than ||, so this reads as (serverUrl set and matching) or (url set
            // and matching). The empty checks matter because every string starts with "". A URL on
            // either configured server gets a cloud icon by cache state. Any other http URL gets
            // the earth icon only while uncached and keeps the offline pin once cached.
            if (!settings.serverUrl.equals("") && uri.startsWith(settings.serverUrl)
                    || !settings.url.equals("") && uri.startsWith(settings.url)) {
                iconRes = MediaFileUtils.isAudioCached(uri) ? R.drawable.outline_cloud_done_float_24 : R.drawable.round_cloud_queue_float_24;
            } else if (!MediaFileUtils.isAudioCached(uri)) {
                iconRes = R.drawable.round_earth_float_24;
            }
        } else if (uri.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            if (SongListStore.getSongList(uri) != null) {
                iconRes = MediaFileUtils.isAudioCached(uri) ? R.drawable.baseline_cloud_done_float_24 : R.drawable.round_filter_drama_float_24;
            } else {
                iconRes = R.drawable.round_warning_float_24;
            }
        } else if (uri.matches("^NETEASE:[0-9]+")) {
            if (!MediaFileUtils.isAudioCached(uri)) {
                iconRes = R.drawable.baseline_netease_white_24;
            }
        } else if (uri.matches("^BV[a-zA-Z0-9]+")) {
            if (!MediaFileUtils.isAudioCached(uri)) {
                iconRes = R.drawable.baseline_bilibili_white_24;
            }
        } else if (FileUtils.isFileExists(uri)) {
            iconRes = R.drawable.round_phone_android_float_24;
        } else {
            iconRes = R.drawable.round_warning_float_24;
        }
        typeTag.setImageResource(iconRes);
        if (currentUrl.equals(((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getMediaUri().toString())) {
            this.holder.titleText.setTextColor(context.getColor(R.color.teal_200));
        } else {
            this.holder.titleText.setTextColor(Color.WHITE);
        }
        // Subtitles are shown only up to the first " - ", so "Singer - Album" becomes " - Singer".
        if (((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getSubtitle() == null) {
            this.holder.singerText.setText(" - null");
        } else {
            try {
                holder.singerText.setText(" - " + String.valueOf(((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getSubtitle()).split(" - ")[0]);
            } catch (ArrayIndexOutOfBoundsException e) {
                holder.singerText.setText(" - " + ((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getSubtitle());
            } catch (Exception e) {
                holder.singerText.setText(" - null");
            }
        }

        // A missing LYRIC_URI or the literal text "null" hides the icon; the extras bundle is
        // expected to be present. Values starting with "INSIDE:" get the tag icon and all others
        // the subtitles icon.
        if (((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getExtras().getString("LYRIC_URI") == null || ((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getExtras().getString("LYRIC_URI").equals("null")) {
            this.holder.lyricIcon.setVisibility(View.GONE);
        } else {
            this.holder.lyricIcon.setVisibility(View.VISIBLE);
            if (((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getExtras().getString("LYRIC_URI").startsWith("INSIDE:")) {
                this.holder.lyricIcon.setImageResource(R.drawable.round_local_offer_float_18);
            } else {
                this.holder.lyricIcon.setImageResource(R.drawable.round_subtitles_float_18);
            }
        }

        if (currentUrl.equals(((MediaSessionCompat.QueueItem) list.get(i)).getDescription().getMediaUri().toString())) {
            this.holder.playArrow.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of both views in the layout, so the arrow
            // and the number swap without moving the title.
            this.holder.idText.setVisibility(View.INVISIBLE);
        } else {
            this.holder.playArrow.setVisibility(View.INVISIBLE);
            this.holder.idText.setVisibility(View.VISIBLE);
        }
        // Fresh listeners on every bind keep a recycled row from acting on the position of the
        // item it showed before.
        this.holder.removeButton.setOnClickListener(new QueueRemoveListener(this, i));
        this.holder.chooseSongsLayout.setOnClickListener(new QueueSkipListener(this, i));
        return view;
    }
}
