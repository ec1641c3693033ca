package app.playback;

import is.xyz.mpv.MPVLib;

/**
 * Turns libmpv events into PlayerServiceHandler messages for the adapters registered on the player,
 * and keeps MpvPlayer.playbackState up to date with the observed properties.
 */
public final class PropertyObserver implements MPVLib.EventObserver {
    /**
     * The player whose listeners receive the messages and whose loaded flag follows the file
     * events.
     */
    public final MpvPlayer player;

    public PropertyObserver(MpvPlayer player) {
        this.player = player;
    }

    @Override
    public void eventProperty(String property) {
    }

    @Override
    public void eventProperty(String property, long value) {
        // Long, String and flag-only changes only update playbackState; no listener hears of them.
        MpvPlayer.playbackState.update(property, value);
    }

    @Override
    public void eventProperty(String property, boolean value) {
        MpvPlayer.playbackState.update(property, value);
        // Waiting for the cache is reported as buffering (1) and its end as playing again (0).
        if (property.equals("paused-for-cache")) {
            // Every registered buffering listener must be a MetadataListener, or this cast throws
            // ClassCastException.
            for (OnBufferingUpdateListener listener : player.bufferingListeners) {
                ((MetadataListener) listener).adapter.progressHandler.obtainMessage(1, value ? 1 : 0, 0).sendToTarget();
            }
        }
    }

    @Override
    public void eventProperty(String property, String value) {
        MpvPlayer.playbackState.update(property, value);
    }

    @Override
    public void event(int eventId) {
        switch (eventId) {
            case MPVLib.MPV_EVENT_FILE_LOADED:
                // Set before the listeners hear of the load, so they already see a loaded player.
                player.loaded = true;
                for (OnPreparedListener listener : player.preparedListeners) {
                    ((PreparedListener) listener).adapter.progressHandler.obtainMessage(4, MPVLib.getPropertyInt("audio-session-id"), 0).sendToTarget();
                }
                // Sent after every prepared listener has been told of the load.
                MpvPlayer.sendMetaData(player);
                break;
            case MPVLib.MPV_EVENT_PLAYBACK_RESTART:
                // Playback (re)starts after a load or a seek: the watchdog ends, and a file that
                // is not paused is playing again (also after a song restarts in single loop).
                boolean paused = MPVLib.getPropertyBoolean("pause");
                // The pause state is read once, so every listener gets the same answer.
                for (OnPreparedListener listener : player.preparedListeners) {
                    ((PreparedListener) listener).adapter.progressHandler.sendEmptyMessage(3);
                    if (!paused) ((PreparedListener) listener).adapter.progressHandler.obtainMessage(1, 0, 0).sendToTarget();
                }
                break;
            case MPVLib.MPV_EVENT_END_FILE:
                // Cleared on every end of file, including a stop, before the completion check.
                player.loaded = false;
                // A file ended by the "stop" command (dataSource "stop") is not a completion.
                if (!"stop".equals(player.dataSource)) {
                    for (OnCompletionListener listener : player.completionListeners) {
                        ((CompletionListener) listener).adapter.progressHandler.sendEmptyMessage(0);
                    }
                }
                break;
        }
    }
}
