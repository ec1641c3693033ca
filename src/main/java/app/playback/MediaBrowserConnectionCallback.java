/*
 * Once the media browser connects, builds a controller from the browser's session token and stores
 * it on the helper. It then registers the helper's dispatcher on that controller and pushes the
 * current metadata, playback state, shuffle mode and repeat mode through the dispatcher, so
 * listeners start in step with the session. Finally it notifies the helper and subscribes to the
 * browser root.
 */
package app.playback;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

public final class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
    public final MediaBrowserHelper helper;

    public MediaBrowserConnectionCallback(MediaBrowserHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onConnected() {
        // The session token exists only after connection, so the controller can be built only
        // here.
        helper.mediaController = new MediaControllerCompat(helper.context, helper.browser.getSessionToken());
        helper.mediaController.registerCallback(helper.dispatcher);
        // These direct pushes hand listeners the present values instead of making them wait for
        // the next change.
        helper.dispatcher.onMetadataChanged(helper.mediaController.getMetadata());
        helper.dispatcher.onPlaybackStateChanged(helper.mediaController.getPlaybackState());
        helper.dispatcher.onShuffleModeChanged(helper.mediaController.getShuffleMode());
        helper.dispatcher.onRepeatModeChanged(helper.mediaController.getRepeatMode());
        helper.onConnected(helper.mediaController);
        // Subscribing comes last, once the helper already holds its controller.
        helper.browser.subscribe(helper.browser.getRoot(), helper.subscriptionCallback);
    }
}
