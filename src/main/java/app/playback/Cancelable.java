/*
 * Task with a required execute step and an optional cancel hook.
 */
package app.playback;

public interface Cancelable {
    void execute();
    
    /**
     * Empty by default, so implementers without cancellation need not override it.
     */
    default void cancel() {

    }
}
