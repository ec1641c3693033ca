/*
 * Replaces Robolectric's media-session classes with shadows that share one set of static fields.
 * Session setters store the queue, metadata and flags there and post change callbacks to every
 * registered controller. Controller getters read those same fields back. Commands, media buttons
 * and transport controls call the stored session callback directly, on the caller's thread.
 * Because the state is static, it outlives each test's application until reset() clears it. A
 * session must set its callback before any controller call, because the callback is read without a
 * null check.
 */
package com.valrerel.brownmusic.mpvl;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's media-session service in small, for Robolectric, whose framework MediaController and
 * MediaSession never reach each other: what a controller sends (transport controls, custom
 * actions, commands) goes to the session's callback, and the queue, metadata and session events
 * that the session sets go to the controllers' callbacks on their handlers. Holds one session (the
 * app's MusicService). Use the three shadows together and call reset() before each test.
 */
public final class SessionBridge {
    /**
     * The session's callback. setCallback ignores its handler, so every controller-side call runs
     * synchronously inside the calling method.
     */
    static MediaSession.Callback callback;
    static long flags;
    static List<MediaSession.QueueItem> queue;
    static MediaMetadata metadata;
    /**
     * Each registered controller callback with the handler its events are posted to. Insertion
     * order fixes the order in which controllers are notified, and registering the same callback
     * again replaces its handler.
     */
    static final Map<MediaController.Callback, Handler> controllers = new LinkedHashMap<>();

    private SessionBridge() {
    }

    public static void reset() {
        callback = null;
        flags = 0;
        queue = null;
        metadata = null;
        controllers.clear();
    }

    private static void toControllers(java.util.function.Consumer<MediaController.Callback> call) {
        // Loops over a copy, so registrations that change while callbacks are being posted do not
        // disturb the loop. Events are posted rather than called, so they arrive only when each
        // handler's looper runs.
        for (Map.Entry<MediaController.Callback, Handler> entry : new LinkedHashMap<>(controllers).entrySet()) {
            entry.getValue().post(() -> call.accept(entry.getKey()));
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler handler) {
            callback = cb;
        }

        @Implementation
        protected void setFlags(int sessionFlags) {
            flags = sessionFlags;
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> items) {
            // Stores the caller's list itself, so getQueue hands controllers that same list
            // object.
            queue = items;
            toControllers(c -> c.onQueueChanged(items));
        }

        @Implementation
        protected void setMetadata(MediaMetadata data) {
            metadata = data;
            toControllers(c -> c.onMetadataChanged(data));
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            toControllers(c -> c.onSessionEvent(event, extras));
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Override
        @Implementation
        protected void registerCallback(MediaController.Callback cb, Handler handler) {
            super.registerCallback(cb, handler);
            // A callback registered without a handler gets one on the main looper, so its events
            // arrive when tests idle that looper.
            controllers.put(cb, handler != null ? handler : new Handler(Looper.getMainLooper()));
        }

        @Override
        @Implementation
        protected void unregisterCallback(MediaController.Callback cb) {
            super.unregisterCallback(cb);
            controllers.remove(cb);
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            return metadata;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return queue;
        }

        @Implementation
        protected long getFlags() {
            return flags;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            // Passes the controller's result receiver straight to the session callback, so any
            // reply reaches the caller synchronously.
            callback.onCommand(command, args, cb);
        }

        /** A media button (notification, headset) reaches the session as the transport control of its key. */
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // Only the key-down half of a press acts. The key-up half is reported as handled
            // without a second call, so one press and release gives exactly one transport call.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    callback.onPlay();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    callback.onPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    callback.onSkipToNext();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    callback.onSkipToPrevious();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    callback.onStop();
                    return true;
                // Any other key, play/pause included, is reported as not handled.
                default:
                    return false;
            }
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void play() {
            callback.onPlay();
        }

        @Implementation
        protected void pause() {
            callback.onPause();
        }

        @Implementation
        protected void stop() {
            callback.onStop();
        }

        @Implementation
        protected void seekTo(long position) {
            callback.onSeekTo(position);
        }

        @Implementation
        protected void setPlaybackSpeed(float speed) {
            callback.onSetPlaybackSpeed(speed);
        }

        @Implementation
        protected void skipToNext() {
            callback.onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            callback.onSkipToPrevious();
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            callback.onSkipToQueueItem(id);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            callback.onCustomAction(action, args);
        }
    }
}
