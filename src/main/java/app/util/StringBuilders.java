package app.util;

import app.playback.LoadCallback;

/**
 * The app's string-building helpers.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    /**
     * A null s throws, because StringBuilder takes no null text.
     */
    public static StringBuilder of(String s) {
        return new StringBuilder(s);
    }

    /**
     * The failure text of a song-list load: the load ended without a list, so the callback is told
     * (its button stops waiting), and the text starts with the prefix; the caller appends the code.
     */
    public static StringBuilder loadFailure(int code, LoadCallback callback, String prefix) {
        // onError runs before the text exists, so the callback is told even if the caller drops
        // the result.
        callback.onError();
        return new StringBuilder(prefix);
    }

    public static StringBuilder append(StringBuilder sb, String a, String b, String c, String d) {
        // Null parts are appended as the text "null".
        return sb.append(a).append(b).append(c).append(d);
    }
}
