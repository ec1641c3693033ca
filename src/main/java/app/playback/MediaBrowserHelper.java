/*
 * start creates and connects a browser only when none is held. stop unregisters the dispatcher,
 * disconnects, and ends in resetState, which runs the onDisconnected hook. Callbacks added with
 * setCallback are caught up from the controller at once, and later hear the events the dispatcher
 * forwards.
 */
package app.playback;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valrerel.musicplayer.media.MediaBrowserSubscriptionCallback;
import com.valrerel.musicplayer.services.MusicService;

import java.util.ArrayList;
import java.util.List;

/**
 * Media browser client of MusicService: connects, builds the controller and passes the
 * controller's callbacks on to every registered callback. Subclasses hook onConnected,
 * onChildrenLoaded and onDisconnected.
 */
public class MediaBrowserHelper {
    public final Context context;
    public MediaBrowserCompat browser;
    public MediaControllerCompat mediaController;
    public final ControllerCallbackDispatcher dispatcher = new ControllerCallbackDispatcher(this);
    /**
     * Nothing here removes entries, and adding the same callback twice lists it twice.
     */
    public final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    public final MediaBrowserSubscriptionCallback subscriptionCallback = new MediaBrowserSubscriptionCallback(this);

    public MediaBrowserHelper(Context context) {
        this.context = context;
    }

    public void start() {
        // A held browser makes start a no-op; stop clears it only when it was connected.
        if (browser == null) {
            browser = new MediaBrowserCompat(context, new ComponentName(context, MusicService.class), new MediaBrowserConnectionCallback(this), null);
            browser.connect();
        }
    }

    public void stop() {
        if (mediaController != null) {
            // Unregistering before dropping the controller stops the old session's callbacks from
            // reaching the dispatcher.
            mediaController.unregisterCallback(dispatcher);
            mediaController = null;
        }
        if (browser != null && browser.isConnected()) {
            browser.disconnect();
            browser = null;
        }
        // The controller is already null here, so resetState only runs onDisconnected.
        resetState();
    }

    /**
     * Adds a callback and tells it the current metadata and state at once.
     */
    public void setCallback(MediaControllerCompat.Callback callback) {
        if (callback == null) return;
        callbacks.add(callback);
        // Before a controller exists, the callback is only stored, with no catch-up.
        if (mediaController != null) {
            MediaMetadataCompat metadata = mediaController.getMetadata();
            if (metadata != null) callback.onMetadataChanged(metadata);
            PlaybackStateCompat state = mediaController.getPlaybackState();
            if (state != null) callback.onPlaybackStateChanged(state);
        }
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        // Throws before a controller is set, and after stop or resetState.
        if (mediaController == null) throw new IllegalStateException("MediaController is null!");
        return mediaController.getTransportControls();
    }

    /**
     * The session is gone: the controller is dropped and onDisconnected is called.
     */
    public void resetState() {
        if (mediaController != null) {
            mediaController.unregisterCallback(dispatcher);
            mediaController = null;
        }
        // Called even when no controller was held, so the hook must cope with repeated calls.
        onDisconnected();
    }

    /**
     * The hooks are empty here; subclasses override only the ones they need.
     */
    public void onConnected(MediaControllerCompat mediaController) {
    }

    public void onChildrenLoaded(List<MediaBrowserCompat.MediaItem> children) {
    }

    public void onDisconnected() {
    }
}
