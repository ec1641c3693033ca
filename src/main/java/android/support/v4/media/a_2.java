package android.support.v4.media;

import app.playback.LoadCallback;

/**
 * The app's outlined string-building helpers (not part of the media library).
 */
public final class a_2 {
    private a_2() {
    }

    public static StringBuilder q(String s) {
        return new StringBuilder(s);
    }

    /**
     * The failure text of a song-list load: the load ended without a list, so the callback is told
     * (its button stops waiting), and the text starts with the prefix; the caller appends the code.
     */
    public static StringBuilder p(int code, LoadCallback callback, String prefix) {
        callback.onError();
        return new StringBuilder(prefix);
    }

    public static StringBuilder y(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }
}
