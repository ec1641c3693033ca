/*
 * Reports a load's outcome; onError defaults to doing nothing.
 */
package app.playback;

public interface LoadCallback {
    void onLoaded();

    default void onError() {

    }
}
