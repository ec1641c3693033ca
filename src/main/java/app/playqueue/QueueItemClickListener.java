/*
 * Starts playback of one queue row when it is tapped, by asking the media controller's transport
 * controls to skip to that row's queue id.
 */
package app.playqueue;

import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

public final class QueueItemClickListener implements View.OnClickListener {

    public final int position;
    public final PlayingQueueAdapter adapter;

    public QueueItemClickListener(PlayingQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The id is read from the adapter's queue at tap time, at the position fixed when the row
        // was bound.
        adapter.host.activity.viewModel.musicController.mediaController.getTransportControls()
         .skipToQueueItem(((MediaSessionCompat.QueueItem) adapter.queue.get(position)).getQueueId());
    }

}
