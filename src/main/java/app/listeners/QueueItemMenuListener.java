/*
 * Carries out the popup menu actions for one row of the play queue. Each action reads the media
 * controller's current queue at the stored position. It then plays the item, adds it again, clears
 * its cache, adds it to a list, shows its details, shares it, edits it or removes it. Actions that
 * need a Song look it up in SongListStore by the item's media URI string.
 */
package app.listeners;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.playback.SongListStore;
import app.core.ErrorMsgHolder;

public final class QueueItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MenuHolder holder;
    /**
     * An index into the controller's queue as it stands at click time. It must still be in range
     * when the menu item is chosen, or List.get throws.
     */
    public final int position;

    public QueueItemMenuListener(MenuHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_menu_play:
                // Skipping goes by queue id rather than by position, so the transport controls
                // select that exact session item.
                long queueId = holder.activity.viewModel.musicController.mediaController.getQueue().get(position).getQueueId();
                holder.activity.viewModel.musicController.mediaController.getTransportControls().skipToQueueItem(queueId);
                break;

            case R.id.item_menu_next_play:
                MediaControllerCompat mediaController = holder.activity.viewModel.musicController.mediaController;
                // The item's existing description is added to the session queue once more, with -1
                // passed as the index.
                mediaController.addQueueItem(mediaController.getQueue().get(position).getDescription(), -1);
                break;

            case R.id.item_menu_clean_cache:
                MediaFileUtils.clearSongCache(SongListStore.findSongByPath(holder.activity.viewModel.musicController.mediaController.getQueue().get(position).getDescription().getMediaUri().toString()));
                // The adapter is refreshed so the rows redraw after the cache is cleared.
                holder.activity.queueAdapter.notifyDataSetChanged();
                break;

            case R.id.item_menu_add_to_list:
                MainActivity mainActivity = holder.activity;
                DialogUtils.showAddToListDialog(mainActivity, SongListStore.findSongByPath(mainActivity.viewModel.musicController.mediaController.getQueue().get(this.position).getDescription().getMediaUri().toString()));
                break;

            case R.id.item_menu_moreInfo:
                DialogUtils.showSongInfo(holder.activity, holder.activity.viewModel.musicController.mediaController.getQueue().get(position).getDescription().getMediaUri().toString());
                break;

            case R.id.item_menu_share:
                mainActivity = holder.activity;
                DialogUtils.shareSong(mainActivity, SongListStore.findSongByPath(mainActivity.viewModel.musicController.mediaController.getQueue().get(this.position).getDescription().getMediaUri().toString()));
                break;

            case R.id.item_menu_edit:
                final Song song = SongListStore.findSongByPath(holder.activity.viewModel.musicController.mediaController.getQueue().get(position).getDescription().getMediaUri().toString());
                // The dialog is opened on MainActivity.instance, while the result launcher comes
                // from the holder's activity. ErrorMsgHolder is built with kind 11 and this
                // listener.
                DialogUtils.showEditDialog(MainActivity.instance, song, holder.activity.editResultLauncher, new ErrorMsgHolder(11, this));
                break;

            case R.id.item_menu_delete:
                MediaDescriptionCompat mediaDescriptionCompat = holder.activity.viewModel.musicController.mediaController.getQueue().get(position).getDescription();
                // Removal matches the item by its description rather than by its position.
                holder.activity.viewModel.musicController.mediaController.removeQueueItem(mediaDescriptionCompat);
                break;
        }
        // Every click, including ones with unknown ids, is reported as handled.
        return true;
    }
}
