/*
 * Keeps MainActivity's queue list in step with the media session queue. The first update builds
 * the adapter and scrolls to the playing song. Later updates swap the new list into the existing
 * adapter, toggle the delete button and refresh the list.
 */
package app.listeners;

import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import androidx.lifecycle.Observer;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import app.playqueue.PlayingQueueAdapter;
import app.util.AppUtils;

import java.util.List;

public final class PlaylistObserver implements Observer<List<MediaSessionCompat.QueueItem>> {
    public final MainActivity activity;

    public PlaylistObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(List<MediaSessionCompat.QueueItem> queue) {
        MainActivity a = activity;
        // The %d placeholder is replaced as plain text rather than through string formatting, so a
        // queue of 12 items shows 12 in its place.
        a.queueCountText.setText(a.getString(R.string.totalCount).replace("%d", String.valueOf(queue.size())));
        if (a.queueAdapter == null) {
            a.queueAdapter = new PlayingQueueAdapter(a, queue, a.queueItemListener);
            a.queueListView.setAdapter(a.queueAdapter);
            // Metadata can be null, and then locating is skipped; the scroll below still uses
            // whatever indexOfPlayingItem returns.
            if (a.viewModel.musicController.mediaController.getMetadata() != null) {
                a.locatePlayingSong(a.viewModel.musicController.mediaController.getMetadata().getDescription().getMediaUri().toString());
            }
            // The playing row is placed 80 dp below the top of the list.
            a.queueListView.setSelectionFromTop(a.queueAdapter.indexOfPlayingItem(), AppUtils.dpToPx(a, 80.0F));
        } else {
            a.queueAdapter.queue = queue;
            // The delete_not_found button is visible only while at least one queue item has an
            // error.
            boolean hasError = a.queueAdapter.indexOfErrorItem() != -1;
            a.queueAdapter.host.activity.findViewById(R.id.delete_not_found)
                    .setVisibility(hasError ? View.VISIBLE : View.GONE);
            a.queueAdapter.notifyDataSetChanged();
        }
    }
}
