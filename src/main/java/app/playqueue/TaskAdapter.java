package app.playqueue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a list of Data.Task entries to listitem_task rows; each row shows the song, its target
 * list, two progress bars and a status icon derived from the task state.
 */
public final class TaskAdapter extends BaseAdapter {

    public final List tasks;
    public final Context context;
    public TaskHolder holder;

    public TaskAdapter(Context context, ArrayList tasks) {
        this.tasks=tasks;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty so the ListView can be built before tasks exist.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view gets a fresh holder stored as its tag, a recycled view
        // reuses the tag.
        if (convertView == null) {
            holder = new TaskHolder();
            convertView = View.inflate(context, R.layout.listitem_task, null);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }
        // Views are looked up again on every bind, recycled or not, so the holder fields always
        // match the current view.
        holder.detailLayout = convertView.findViewById(R.id.layout);
        holder.checkBox=convertView.findViewById(R.id.chb_select_way_point);
        holder.statusIcon = convertView.findViewById(R.id.item_remove_this);
        holder.subtitle = convertView.findViewById(R.id.item_title);
        holder.title = convertView.findViewById(R.id.item_id);
        holder.url = convertView.findViewById(R.id.item_singer);
        convertView.findViewById(R.id.item_duration);
        holder.typeIcon = convertView.findViewById(R.id.hasLyric);
        holder.actionIcon = convertView.findViewById(R.id.playArrow);
        holder.retryIcon = convertView.findViewById(R.id.songTypeTag);
        holder.uploadProgress = convertView.findViewById(R.id.uploadProgress);
        holder.downloadProgress = convertView.findViewById(R.id.uploadProgress2);
        holder.actionLayout = convertView.findViewById(R.id.lyricProgress);
        holder.sizeText = convertView.findViewById(R.id.item_progress);
        holder.speedText = convertView.findViewById(R.id.item_progress2);
        holder.percentText = convertView.findViewById(R.id.item_size);
        holder.stateText = convertView.findViewById(R.id.item_size2);
        holder.countText = convertView.findViewById(R.id.errorMsg);

        // Listeners are replaced on every bind because a recycled row would otherwise keep the
        // position it was first bound to.
        holder.countText.setOnClickListener(new TaskRetryListener(this, position));
        holder.detailLayout.setOnClickListener(new TaskToggleListener(this, position));

        holder.checkBox.setVisibility(View.GONE);
        holder.retryIcon.setVisibility(View.GONE);

        holder.title.setText(String.valueOf(position + 1));
        holder.subtitle.setText(((Data.Task) tasks.get(position)).song.getSongTitle() + " -> " + ((Data.Task) tasks.get(position)).listName);
        // An album name that is null or the literal text "null" leaves only the artist; otherwise
        // " - album" is appended.
        if (((Data.Task) tasks.get(position)).song.getAlbumName() == null) {
            holder.url.setText(((Data.Task) tasks.get(position)).song.getArtistName());
        } else {
            holder.url.setText(((Data.Task) tasks.get(position)).song.getArtistName() + (((Data.Task) tasks.get(position)).song.getAlbumName().equals("null") ? "":" - " + ((Data.Task) tasks.get(position)).song.getAlbumName()));
        }
        holder.sizeText.setText(((Data.Task) tasks.get(position)).song.getSongPath());
        holder.speedText.setText(((Data.Task) tasks.get(position)).song.getLyricPath());
        // The same paths shown above are passed through FileUtils.getSize for the second pair of text fields.
        holder.percentText.setText(com.blankj.utilcode.util.FileUtils.getSize(((Data.Task) tasks.get(position)).song.getSongPath()));
        holder.stateText.setText(com.blankj.utilcode.util.FileUtils.getSize(((Data.Task) tasks.get(position)).song.getLyricPath()));
        holder.uploadProgress.setProgress(((Data.Task) tasks.get(position)).progress);
        holder.downloadProgress.setProgress(((Data.Task) tasks.get(position)).progress2);
        // State checks run in priority order: uploading, then finished (error or success), then
        // paused, then waiting.
        if (((Data.Task) tasks.get(position)).isUploading()) {
            holder.actionIcon.setImageResource(R.drawable.round_play_arrow_24);
            holder.countText.setVisibility(View.GONE);
        } else if (((Data.Task) tasks.get(position)).isAllDone()) {
            if (((Data.Task) tasks.get(position)).isError()) {
                holder.actionIcon.setImageResource(R.drawable.round_error_outline_24);   
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(((Data.Task) tasks.get(position)).brief);
            } else {
                holder.actionIcon.setImageResource(R.drawable.round_check_24);
                holder.countText.setVisibility(View.GONE); 
                // Only a successful task prefixes its songid, overriding the subtitle set earlier.
                holder.subtitle.setText(((Data.Task) tasks.get(position)).songid + " " + ((Data.Task) tasks.get(position)).song.getSongTitle() + " -> " +((Data.Task) tasks.get(position)).listName);
            }
            
        } else if (((Data.Task) tasks.get(position)).isPaused()) {
            holder.actionIcon.setImageResource(R.drawable.round_pause_24);
            holder.countText.setVisibility(View.GONE);
        } else {
            holder.actionIcon.setImageResource(R.drawable.outline_watch_later_24);
            holder.countText.setVisibility(View.GONE);
        }

        // A lyric path stored as the text "null" means no lyric; "INSIDE:" selects a different
        // icon than other paths.
        if (((Data.Task) tasks.get(position)).song.getLyricPath().equals("null")) {
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (((Data.Task) tasks.get(position)).song.getLyricPath().startsWith("INSIDE:")) {
                holder.typeIcon.setImageResource(R.drawable.round_local_offer_18);
            } else {
                holder.typeIcon.setImageResource(R.drawable.round_subtitles_18);
            }
        }

        // The action row is hidden while state2 equals Data.Task.NULL.
        if (((Data.Task) tasks.get(position)).state2 == Data.Task.NULL) {
            holder.actionLayout.setVisibility(View.GONE);
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
        }
        holder.statusIcon.setOnClickListener(new TaskDeleteListener(this, position));

        return convertView;
    }

}
