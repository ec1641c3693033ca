/*
 * Handles long presses with the same dispatch. Kinds 0 and 1 open the item menu of the search or
 * song adapter's fragment. Any other kind opens the song list adapter's popup menu through its
 * menu handler, anchored at the stored row view.
 */
package app.playqueue;

import android.view.View;
import android.widget.BaseAdapter;

import com.valrerel.musicplayer.fragment.SongListItemMenuHandler;

public final class AdapterLongClickListener implements View.OnLongClickListener {

    public final int position, kind;
    public final View view;
    public final BaseAdapter adapter;

    public AdapterLongClickListener(int position, int kind, View view, BaseAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
       View view = this.view;
       int position = this.position;
       switch (kind) {
           case 0:
               ((SongSearchAdapter)adapter).fragment.showItemMenu(position, view);
               break;
           case 1:
               ((SongAdapter)adapter).fragment.showItemMenu(position, view);
               break;
           default:
               ((SongListItemMenuHandler)((SongListAdapter)adapter).listener).showPopupMenu(position, view);
               break;
       }
       // Always true, so the long press is consumed on every kind.
       return true;
    }

}
