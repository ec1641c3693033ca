package app.playback;

/**
 * The result of saving a list on the own server (LyricResultHandler kind 0).
 */
public interface ListSaveCallback {
    void onSuccess();

    /**
     * Gets the exception that ended the save.
     */
    void onFailure(RuntimeException e);
}
