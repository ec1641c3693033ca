/*
 * Wraps one MpvPlayerAdapter as a completion listener, keeping it in a public field.
 */
package app.playback;

public final class CompletionListener implements OnCompletionListener {
    public final MpvPlayerAdapter adapter;

    public CompletionListener(MpvPlayerAdapter adapter) {
        this.adapter = adapter;
    }
}
