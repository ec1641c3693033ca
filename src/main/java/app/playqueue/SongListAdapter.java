/*
 * Binds a list of Data.SongList to rows of listitem_songlist showing number, title, item count,
 * summary and a source icon chosen by kind. Two fields change what is drawn: kindFilter hides the
 * cards of other kinds, and sortMode swaps the more menu for up and down buttons. A change to
 * either shows only after the rows are rebound. The shared selected array drives the checkboxes.
 * Clicks go to SongListClickListener with action 0, 1 or 2 for up, down and more, and to the
 * card's click and long-click listeners.
 */
package app.playqueue;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.SongListItemMenuHandler;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.AppPreferences;

import java.util.List;

public final class SongListAdapter extends BaseAdapter {

    public final ItemMenuListener listener;
    public final List songLists;
    public final SparseBooleanArray selected;
    public final Context context;
    public SongListHolder holder;

    /**
     * -1 shows every kind; any other value shows only song lists whose getKind() equals it.
     */
    public int kindFilter = -1;
    public boolean sortMode = false;

    public SongListAdapter(Context context, List list, SparseBooleanArray sparseBooleanArray, SongListItemMenuHandler listener) {
        this.songLists = list;
        this.context = context;
        this.selected = sparseBooleanArray;
        this.listener = listener;
    }

    /**
     * Returns the full name, while getView may cut the shown title at " ◎".
     */
    public final String getSongListName(int i) {
        return ((Data.SongList) this.songLists.get(i)).getName();
    }

    @Override
    public final int getCount() {
        return null == this.songLists ? 0 : this.songLists.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.songLists.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
        if (view == null) {
            this.holder = new SongListHolder();
            view = View.inflate(context, R.layout.listitem_songlist, null);
            view.setTag(this.holder);
        } else {
            this.holder = (SongListHolder) view.getTag();
        }
        SongListHolder holder = this.holder;
        List list = this.songLists;
        // A position past the end of the list returns the view without binding it.
        if (i >= list.size()) {
            return view;
        }
        holder.card = view.findViewById(R.id.songlistCard);
        holder.selectCheckBox = view.findViewById(R.id.chb_select_way_point);
        holder.moreButton = view.findViewById(R.id.btn_more_vert);
        holder.typeTag = view.findViewById(R.id.listTypeTag);
        holder.title = view.findViewById(R.id.item_title);
        holder.idText = view.findViewById(R.id.item_id);
        holder.summary = view.findViewById(R.id.item_summary);
        holder.count = view.findViewById(R.id.item_count);

        holder.sortLayout = view.findViewById(R.id.sortLayout);
        holder.moreLayout = view.findViewById(R.id.moreLayout);
        holder.upButton = view.findViewById(R.id.btn_up);
        holder.downButton = view.findViewById(R.id.btn_down);

        // Filtered rows are hidden, not removed, so positions and shown numbers still count them.
        // With kinds [0, 1, 0] and kindFilter 0, the visible rows read 1 and 3.
        holder.card.setVisibility(this.kindFilter == -1 || ((Data.SongList) this.songLists.get(i)).getKind() == this.kindFilter ? View.VISIBLE : View.GONE);

        if (this.sortMode) {
            holder.sortLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
        } else {
            holder.sortLayout.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
        }

        // Lists whose author passes isForeignUser show the full name. Others show the text before
        // the first " ◎", so "Mix ◎tag" becomes "Mix".
        if (AppPreferences.isForeignUser(((Data.SongList) list.get(i)).getAuthor())) {
            holder.title.setText(((Data.SongList) list.get(i)).getName());
        } else {
            holder.title.setText(((Data.SongList) list.get(i)).getName().split(" ◎")[0]);
        }
        holder.idText.setText(String.valueOf(i + 1));
        // A negative count shows the unknown text. Otherwise the count replaces the literal "%d"
        // in the string resource.
        if (((Data.SongList) list.get(i)).getCount() >= 0) {
            holder.count.setText(context.getString(R.string.songlist_count).replace("%d", String.valueOf(((Data.SongList) list.get(i)).getCount())));
        } else {
            holder.count.setText(context.getString(R.string.unknown));
        }
        holder.typeTag.setImageResource(MediaFileUtils.getSourceIcon(((Data.SongList) list.get(i)).getKind()));
        // For kind 0 an empty summary shows the no-summary text; for kinds 1 to 6 it shows the
        // list's URL.
        switch (((Data.SongList) list.get(i)).getKind()) {
            case 0:
                if (((Data.SongList) list.get(i)).getSummary().equals("")) {
                    holder.summary.setText(context.getString(R.string.nosummsry));
                    break;
                }
                holder.summary.setText(((Data.SongList) list.get(i)).getSummary());
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // online lists fall back to their URL when no summary is set
                if (((Data.SongList) list.get(i)).getSummary().equals("")) {
                    holder.summary.setText(((Data.SongList) list.get(i)).getUrl());
                    break;
                }
                holder.summary.setText(((Data.SongList) list.get(i)).getSummary());
                break;

            default:
                break;
        }

        // Positions not in the selected array read as unchecked.
        holder.selectCheckBox.setChecked(this.selected.get(i));

        // SongListClickListener reads these action codes: 0 moves the list up, 1 moves it down, 2
        // opens the item menu.
        holder.upButton.setOnClickListener(new SongListClickListener(this, i, 0));
        holder.downButton.setOnClickListener(new SongListClickListener(this, i, 1));
        holder.moreButton.setOnClickListener(new SongListClickListener(this, i, 2));
        holder.card.setOnClickListener(new AdapterClickListener(i, 2, view, this));
        holder.card.setOnLongClickListener(new AdapterLongClickListener(i, 2, view, this));
        return view;
    }
}
