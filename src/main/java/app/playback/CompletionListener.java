package app.playback;

/**
 * Completion listener that holds the adapter it belongs to.
 */
public final class CompletionListener implements OnCompletionListener {
    public final MpvPlayerAdapter service;

    public CompletionListener(MpvPlayerAdapter musicService) {
        this.service = musicService;
    }
}
