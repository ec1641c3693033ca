/*
 * Fans out each media controller callback it receives to every non-null listener in the helper's
 * callbacks list, in list order. The connection callback registers it on the controller and also
 * calls it directly after connecting, so listeners get the session's current state at once. When
 * the session is destroyed, listeners are not told of the destruction itself. Instead they receive
 * a null playback state, and then the helper's state is reset.
 */
package app.playback;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.util.List;

public final class ControllerCallbackDispatcher extends MediaControllerCompat.Callback {

    /**
     * Owner of the listener list. Every event reads helper.callbacks afresh, so listeners added to
     * or removed from that list take effect on the next event.
     */
    public final MediaBrowserHelper helper;

    public ControllerCallbackDispatcher(MediaBrowserHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onExtrasChanged(Bundle extras) {
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            // Null entries are skipped, so one empty slot does not stop delivery to the listeners
            // after it.
            if (callback != null) {
                callback.onExtrasChanged(extras);
            }
        }
    }

    @Override
    public final void onMetadataChanged(MediaMetadataCompat metadata) {
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onMetadataChanged(metadata);
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Also reached from onSessionDestroyed with a null state, which listeners must accept.
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onPlaybackStateChanged(state);
            }
        }
    }

    @Override
    public final void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onQueueChanged(queue);
            }
        }
    }

    @Override
    public final void onQueueTitleChanged(CharSequence title) {
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onQueueTitleChanged(title);
            }
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        Log.d("m", "onShuffleModeChanged: inside media helper");
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onRepeatModeChanged(repeatMode);
            }
        }
    }

    @Override
    public final void onSessionDestroyed() {
        // A destroyed session reaches listeners only as a null playback state, never as
        // onSessionDestroyed.
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onPlaybackStateChanged(null);
            }
        }
        Log.d("m", "resetState: ");
        // This second null-state pass runs through this class's own override, so it goes over the
        // same listener list again.
        onPlaybackStateChanged(null);
        // The helper is reset only after the listeners have been handed the null state.
        helper.resetState();
    }

    @Override
    public final void onSessionEvent(String event, Bundle extras) {
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onSessionEvent(event, extras);
            }
        }
    }

    @Override
    public final void onShuffleModeChanged(int shuffleMode) {
        Log.d("m", "onShuffleModeChanged: inside media helper");
        for (MediaControllerCompat.Callback callback : helper.callbacks) {
            if (callback != null) {
                callback.onShuffleModeChanged(shuffleMode);
            }
        }
    }
}
