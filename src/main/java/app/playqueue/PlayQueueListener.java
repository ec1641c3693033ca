package app.playqueue;

/**
 * Marker for the owner of a floating play queue (FloatPlayingAdapter's controller); the queue
 * listeners cast it back to LanriViaCallback to reach the service.
 */
public interface PlayQueueListener {
}
