/*
 * Starts playing the queue item of one FloatPlayingAdapter row when the row is clicked.
 */
package app.playqueue;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import app.lanrivia.listeners.LanriViaCallback;

public final class QueueSkipListener implements View.OnClickListener {

    public final FloatPlayingAdapter adapter;
    public final int position;

    public QueueSkipListener(FloatPlayingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        FloatPlayingAdapter adapter = this.adapter;
        // The session addresses queue items by queue id, not by list position, so the id is read
        // from the item. Without a media controller the click is ignored.
        long queueId = ((MediaSessionCompat.QueueItem) adapter.queue.get(this.position)).getQueueId();
        MediaControllerCompat mediaController = ((LanriViaCallback) adapter.controller).service.playbackManager.mediaController;
        if (mediaController != null) {
            mediaController.getTransportControls().skipToQueueItem(queueId);
        }
    }
}
