/*
 * Stand-in for the playback-state cache of mpv-android's Utils (Utils.PlaybackStateCache and
 * Utils.AudioMetadata), which comes with the native player and is not served by any registry. It
 * keeps what libmpv last reported: position and duration in milliseconds (position -1 while
 * unknown), the pause flags and the title/artist/album; a value not reported yet reads "null".
 */
package is.xyz.mpv;

public final class MPVUtils {
    private MPVUtils() {
    }

    public static final class AudioMetadata {
        private String mediaTitle;
        private String mediaArtist;
        private String mediaAlbum;

        /**
         * A field not reported yet gives the string "null" in this stub, unlike mpv-android, whose
         * nullable property gives null.
         */
        public String getMediaTitle() {
            return String.valueOf(mediaTitle);
        }

        public String getMediaArtist() {
            return String.valueOf(mediaArtist);
        }

        public String getMediaAlbum() {
            return String.valueOf(mediaAlbum);
        }

        public boolean update(String property, String value) {
            switch (property) {
                case "metadata/by-key/Artist":
                    mediaArtist = value;
                    return true;
                case "metadata/by-key/Album":
                    mediaAlbum = value;
                    return true;
                case "metadata/by-key/Title":
                case "media-title":
                    mediaTitle = value;
                    return true;
                default:
                    return false;
            }
        }
    }

    public static final class PlaybackStateCache {
        private AudioMetadata meta = new AudioMetadata();
        private boolean cachePause = false;
        private boolean pause = false;
        private long position = -1L;
        private long duration = 0L;

        public AudioMetadata getMeta() {
            return meta;
        }

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
        }

        public long getDuration() {
            return duration;
        }

        public void reset() {
            meta = new AudioMetadata();
            cachePause = false;
            pause = false;
            position = -1L;
            duration = 0L;
        }

        public boolean update(String property, String value) {
            return meta.update(property, value);
        }

        public boolean update(String property, boolean value) {
            switch (property) {
                case "pause":
                    pause = value;
                    return true;
                case "paused-for-cache":
                    cachePause = value;
                    return true;
                default:
                    return false;
            }
        }

        /** Integer properties come in seconds, as libmpv's int64 format gives them. */
        public boolean update(String property, long value) {
            switch (property) {
                case "time-pos":
                    position = value * 1000;
                    return true;
                case "duration":
                    duration = value * 1000;
                    return true;
                default:
                    return false;
            }
        }
    }
}
