/*
 * Shows upload tasks as list rows, one per Data.Task, each pairing a song with a target list name.
 * getView fills a new or recycled row with the title, artist and album, the song and lyric paths
 * with their sizes, two progress bars and a state icon. It then attaches retry, toggle and delete
 * listeners that carry this adapter and the row position. The tasks list is read on every bind
 * rather than copied, so a rebind shows its current contents.
 */
package app.playqueue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

import java.util.ArrayList;
import java.util.List;

public final class TaskAdapter extends BaseAdapter {

    /**
     * Raw list of Data.Task. Null counts as empty in getCount, but getItem and getView expect it
     * filled.
     */
    public final List tasks;
    public final Context context;
    /**
     * Holds the holder of the row bound last and is replaced on each getView call.
     */
    public TaskHolder holder;

    public TaskAdapter(Context context, ArrayList tasks) {
        this.tasks=tasks;
        this.context=context;
    }

    @Override
    public int getCount() {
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
        // Inflates and tags a fresh holder only when no row is recycled. Otherwise the holder
        // comes back from the view's tag.
        if (convertView == null) {
            holder = new TaskHolder();
            convertView = View.inflate(context, R.layout.listitem_task, null);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }
        // Every view reference is looked up again on each bind, so a recycled row's holder points
        // at that row's own views.
        holder.detailLayout = convertView.findViewById(R.id.layout);
        holder.checkBox=convertView.findViewById(R.id.chb_select_way_point);
        holder.deleteButton = convertView.findViewById(R.id.item_remove_this);
        holder.titleText = convertView.findViewById(R.id.item_title);
        holder.indexText = convertView.findViewById(R.id.item_id);
        holder.artistText = convertView.findViewById(R.id.item_singer);
        convertView.findViewById(R.id.item_duration);
        holder.lyricIcon = convertView.findViewById(R.id.hasLyric);
        holder.stateIcon = convertView.findViewById(R.id.playArrow);
        holder.typeTag = convertView.findViewById(R.id.songTypeTag);
        holder.uploadProgress = convertView.findViewById(R.id.uploadProgress);
        holder.lyricUploadProgress = convertView.findViewById(R.id.uploadProgress2);
        holder.lyricProgressLayout = convertView.findViewById(R.id.lyricProgress);
        holder.songPathText = convertView.findViewById(R.id.item_progress);
        holder.lyricPathText = convertView.findViewById(R.id.item_progress2);
        holder.songSizeText = convertView.findViewById(R.id.item_size);
        holder.lyricSizeText = convertView.findViewById(R.id.item_size2);
        holder.errorText = convertView.findViewById(R.id.errorMsg);

        // Fresh listeners capture this position on each bind, so a recycled row never keeps its
        // old one.
        holder.errorText.setOnClickListener(new TaskRetryListener(this, position));
        holder.detailLayout.setOnClickListener(new TaskToggleListener(this, position));

        // Task rows never show the checkbox or the type tag.
        holder.checkBox.setVisibility(View.GONE);
        holder.typeTag.setVisibility(View.GONE);

        // One-based: position 0 shows 1.
        holder.indexText.setText(String.valueOf(position + 1));
        // The title reads "song title -> list name"; a finished task without error replaces it
        // below.
        holder.titleText.setText(((Data.Task) tasks.get(position)).song.getSongTitle() + " -> " + ((Data.Task) tasks.get(position)).listName);
        // Album suffix: artist "A" with album "B" shows "A - B". An album that is null, or the
        // text null, shows just "A".
        if (((Data.Task) tasks.get(position)).song.getAlbumName() == null) {
            holder.artistText.setText(((Data.Task) tasks.get(position)).song.getArtistName());
        } else {
            holder.artistText.setText(((Data.Task) tasks.get(position)).song.getArtistName() + (((Data.Task) tasks.get(position)).song.getAlbumName().equals("null") ? "":" - " + ((Data.Task) tasks.get(position)).song.getAlbumName()));
        }
        holder.songPathText.setText(((Data.Task) tasks.get(position)).song.getSongPath());
        holder.lyricPathText.setText(((Data.Task) tasks.get(position)).song.getLyricPath());
        // The same paths shown above are passed through FileUtils.getSize for the second pair of text fields.
        holder.songSizeText.setText(com.blankj.utilcode.util.FileUtils.getSize(((Data.Task) tasks.get(position)).song.getSongPath()));
        holder.lyricSizeText.setText(com.blankj.utilcode.util.FileUtils.getSize(((Data.Task) tasks.get(position)).song.getLyricPath()));
        // The song bar takes progress and the lyric bar takes progress2, both read as they are at
        // bind time.
        holder.uploadProgress.setProgress(((Data.Task) tasks.get(position)).progress);
        holder.lyricUploadProgress.setProgress(((Data.Task) tasks.get(position)).progress2);
        // The first matching state wins, checked in the order uploading, all done, paused, then
        // waiting. So a task flagged both uploading and paused shows the play arrow.
        if (((Data.Task) tasks.get(position)).isUploading()) {
            holder.stateIcon.setImageResource(R.drawable.round_play_arrow_24);
            holder.errorText.setVisibility(View.GONE);
        } else if (((Data.Task) tasks.get(position)).isAllDone()) {
            // A finished task with an error shows the error icon and its brief text. That text
            // view carries the retry listener set above.
            if (((Data.Task) tasks.get(position)).isError()) {
                holder.stateIcon.setImageResource(R.drawable.round_error_outline_24);   
                holder.errorText.setVisibility(View.VISIBLE);
                holder.errorText.setText(((Data.Task) tasks.get(position)).brief);
            } else {
                holder.stateIcon.setImageResource(R.drawable.round_check_24);
                holder.errorText.setVisibility(View.GONE); 
                // Only a successful task prefixes its songid, overriding the title set earlier.
                holder.titleText.setText(((Data.Task) tasks.get(position)).songid + " " + ((Data.Task) tasks.get(position)).song.getSongTitle() + " -> " +((Data.Task) tasks.get(position)).listName);
            }
            
        } else if (((Data.Task) tasks.get(position)).isPaused()) {
            holder.stateIcon.setImageResource(R.drawable.round_pause_24);
            holder.errorText.setVisibility(View.GONE);
        } else {
            // A task in none of the checked states is shown as waiting, with the clock icon.
            holder.stateIcon.setImageResource(R.drawable.outline_watch_later_24);
            holder.errorText.setVisibility(View.GONE);
        }

        // A lyric path that is the text null hides the lyric icon. The path must not be a null
        // reference here, since equals is called on it.
        if (((Data.Task) tasks.get(position)).song.getLyricPath().equals("null")) {
            holder.lyricIcon.setVisibility(View.GONE);
        } else {
            holder.lyricIcon.setVisibility(View.VISIBLE);
            // An INSIDE: prefix picks the tag icon, and any other path picks the subtitles icon.
            if (((Data.Task) tasks.get(position)).song.getLyricPath().startsWith("INSIDE:")) {
                holder.lyricIcon.setImageResource(R.drawable.round_local_offer_18);
            } else {
                holder.lyricIcon.setImageResource(R.drawable.round_subtitles_18);
            }
        }

        // The lyric progress row is hidden while state2 equals Data.Task.NULL.
        if (((Data.Task) tasks.get(position)).state2 == Data.Task.NULL) {
            holder.lyricProgressLayout.setVisibility(View.GONE);
        } else {
            holder.lyricProgressLayout.setVisibility(View.VISIBLE);
        }
        // The delete button gets a fresh listener tied to this position.
        holder.deleteButton.setOnClickListener(new TaskDeleteListener(this, position));

        return convertView;
    }

}
