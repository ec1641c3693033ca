package app.playback;

import com.valrerel.musicplayer.services.MusicService;

import java.util.function.Predicate;

/**
 * Drops the listeners of an earlier MusicService from the process-wide MpvPlayer, whose lists
 * outlive the service: 5 buffering, 6 prepared, 7 completion listeners.
 */
public final class ListenerFilter implements Predicate<Object> {
    public final int kind;

    public ListenerFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object listener) {
        switch (kind) {
            case 5:
                return ((MetadataListener) listener).adapter.service != MusicService.instance;
            case 6:
                return ((PreparedListener) listener).adapter.service != MusicService.instance;
            // Every kind other than 5 and 6 is treated as a completion listener.
            default:
                return ((CompletionListener) listener).adapter.service != MusicService.instance;
        }
    }
}
