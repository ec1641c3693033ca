/*
 * On long press, opens the song item popup menu for one queue row, trimmed to what that row
 * supports. Selections go to a QueueItemMenuListener that carries the host and the row's position.
 */
package app.playqueue;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.listeners.QueueItemMenuListener;

public final class QueueItemLongClickListener implements View.OnLongClickListener {

    public final int position;
    public final PlayingQueueAdapter adapter;

    public QueueItemLongClickListener(PlayingQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        MainActivity host = adapter.host.activity;
        PopupMenu popupMenu = new PopupMenu(host, view);
        popupMenu.getMenuInflater().inflate(R.menu.song_item_menu, popupMenu.getMenu());

        if (!((host.viewModel.musicController.mediaController.getQueue().get(position)).getDescription().getMediaUri().toString()).matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            popupMenu.getMenu().removeItem(R.id.item_menu_share);
        }

        // Clean cache stays only when MediaFileUtils reports the audio at that URI as cached.
        if (!MediaFileUtils.isAudioCached(host.viewModel.musicController.mediaController.getQueue().get(position).getDescription().getMediaUri().toString())) {
            popupMenu.getMenu().removeItem(R.id.item_menu_clean_cache);
        }

        // Add to playlist is removed for every queue row, whatever its URI.
        popupMenu.getMenu().removeItem(R.id.item_menu_add_to_playlist);

        popupMenu.setOnMenuItemClickListener(new QueueItemMenuListener(adapter.host, position));
        popupMenu.show();

        // Consumed, so the click that follows the release does not also play the row.
        return true;
    }

}
