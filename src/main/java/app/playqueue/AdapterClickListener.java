/*
 * Routes a tap on a row to whatever owns the list, chosen by kind. Kinds 0 and 1 hand the row to
 * the fragment of a search adapter or a song adapter. Any other kind opens the song list named at
 * that row. The adapter must match the kind, or the cast fails.
 */
package app.playqueue;

import android.view.View;
import android.widget.BaseAdapter;

import com.valrerel.musicplayer.fragment.SongListFragment;
import com.valrerel.musicplayer.fragment.SongListItemMenuHandler;

public final class AdapterClickListener implements View.OnClickListener {

    public final int position, kind;
    public final View view;
    public final BaseAdapter adapter;

    public AdapterClickListener(int position, int kind, View view, BaseAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
       // The row view captured at construction is passed on, not the view the click actually
       // reached.
       View view = this.view;
       int position = this.position;
       switch (kind) {
           case 0:
               ((SongSearchAdapter)adapter).fragment.onItemClick(position, view);
               break;
           case 1:
               ((SongAdapter)adapter).fragment.onItemClick(position, view);
               break;
           default:
               SongListFragment fragment = ((SongListItemMenuHandler)((SongListAdapter)adapter).listener).fragment;
               fragment.showSongList(fragment.listKindAdapter.getSongListName(position));
               break;
      }
    }

}
