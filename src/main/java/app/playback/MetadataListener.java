package app.playback;

public final class MetadataListener implements OnBufferingUpdateListener {
    public final MpvPlayerAdapter adapter;

    public MetadataListener(MpvPlayerAdapter musicService) {
        this.adapter = musicService;
    }
}
