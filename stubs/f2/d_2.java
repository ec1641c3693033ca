/*
 * Stand-in for AndroidVideoCache's ProxyCacheUtils (com.danikula:videocache, not served by any
 * registry), under the short names the app's code uses: z is computeMD5, the lower-case hex MD5 of
 * a string that names cache files.
 */
package f2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class d_2 {
    private d_2() {
    }

    public static String z(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
