/*
 * Removes one item from the queue shown by a PlayingQueueAdapter. On click it reads the item at
 * the position captured when the row was bound and passes its description to the activity's media
 * controller for removal.
 */
package app.playqueue;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

public final class PlaylistRemoveListener implements View.OnClickListener {
    public final PlayingQueueAdapter owner;
    public final int position;

    public PlaylistRemoveListener(PlayingQueueAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        PlayingQueueAdapter owner = this.owner;
        MediaDescriptionCompat description = ((MediaSessionCompat.QueueItem) owner.queue.get(this.position)).getDescription();
        owner.host.activity.viewModel.musicController.mediaController.removeQueueItem(description);
    }
}
