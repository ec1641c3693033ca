package app.playback;

/**
 * Marker for the listeners MpvPlayer keeps; the player reaches their adapter through the concrete
 * class.
 */
public interface OnBufferingUpdateListener {
}
