/*
 * Wraps one MpvPlayerAdapter as a buffering listener; MpvPlayer.sendMetaData reaches that adapter
 * through it.
 */
package app.playback;

public final class MetadataListener implements OnBufferingUpdateListener {
    public final MpvPlayerAdapter adapter;

    public MetadataListener(MpvPlayerAdapter adapter) {
        this.adapter = adapter;
    }
}
