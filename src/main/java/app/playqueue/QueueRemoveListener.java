/*
 * Removes one queue item when the remove button of a FloatPlayingAdapter row is clicked, by
 * passing the item's description to the service's media controller.
 */
package app.playqueue;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import app.lanrivia.listeners.LanriViaCallback;

public final class QueueRemoveListener implements View.OnClickListener {
    public final FloatPlayingAdapter adapter;
    public final int position;

    public QueueRemoveListener(FloatPlayingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        FloatPlayingAdapter adapter = this.adapter;
        MediaDescriptionCompat description = ((MediaSessionCompat.QueueItem) adapter.queue.get(this.position)).getDescription();
        // The adapter's controller must be a LanriViaCallback. While the playback manager has no
        // media controller, the click does nothing.
        MediaControllerCompat mediaController = ((LanriViaCallback) adapter.controller).service.playbackManager.mediaController;
        if (mediaController != null) {
            mediaController.removeQueueItem(description);
        }
    }
}
