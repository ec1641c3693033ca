package android.support.v4.media;

/**
 * The app's outlined string-building helpers (not part of the media library).
 */
public final class a_2 {
    private a_2() {
    }

    public static StringBuilder q(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder y(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }
}
