package app.playback;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

/**
 * Once connected, builds the controller, registers the dispatcher and replays the current state to
 * it, so listeners see state before any change arrives.
 */
public final class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
    public final ChildrenListener helper;

    public MediaBrowserConnectionCallback(ChildrenListener helper) {
        this.helper = helper;
    }

    @Override
    public final void onConnected() {
        helper.controller = new MediaControllerCompat(helper.context, helper.browser.getSessionToken());
        helper.controller.registerCallback(helper.dispatcher);
        helper.dispatcher.onMetadataChanged(helper.controller.getMetadata());
        helper.dispatcher.onPlaybackStateChanged(helper.controller.getPlaybackState());
        helper.dispatcher.onShuffleModeChanged(helper.controller.getShuffleMode());
        helper.dispatcher.onRepeatModeChanged(helper.controller.getRepeatMode());
        helper.onControllerConnected(helper.controller);
        // Subscription comes last so browse results arrive only after the controller is set up.
        helper.browser.subscribe(helper.browser.getRoot(), helper.subscriptionCallback);
    }
}
