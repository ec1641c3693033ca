/*
 * Opens an item menu for a row from a tapped view, chosen by kind. Kinds 0 and 1 call showItemMenu
 * on the search or song adapter's fragment, with the tapped view as anchor.
 */
package app.playqueue;

import android.view.View;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.SongListFragment;

public final class ViewClickListener implements View.OnClickListener {

    public final int position, kind;
    public final Object owner;

    public ViewClickListener(Object owner, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        int position = this.position;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                ((SongSearchAdapter)owner).fragment.showItemMenu(position, view);
                break;
            case 1:
                ((SongAdapter)owner).fragment.showItemMenu(position, view);
                break;
            default:
                // Any other kind needs the owner to be the SongListFragment itself. It anchors the
                // popup at the more button of the song list card, not at the tapped view.
                SongListFragment fragment = (SongListFragment)owner;
                fragment.listSelectListener.showPopupMenu(position, fragment.songListCard.findViewById(R.id.btn_more_vert));
                break;
        }
    }

}
