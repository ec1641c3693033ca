/*
 * Checks CryptoUtils under Robolectric. Text encrypted with a key derived from a user name
 * decrypts back only with that key. Hashing gives the SHA-256 hex digest and is repeatable. RSA
 * text made with a private key opens only with its own public key. WebDAV settings are validated,
 * joined and then probed against a local HttpServer. The connection probe reports by posting a
 * toast to the main looper, so the last test sleeps and idles that looper in turn until the toast
 * shows.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptoUtilsTest {

    @Test
    public void aesRoundTripWithTheUserKeyAndSha256Hash() throws Exception {
        String key = CryptoUtils.deriveKey("alice");
        String cipher = CryptoUtils.encrypt(key, "BMSS:{\"url\":\"http://127.0.0.1\"}");
        assertNotEquals("BMSS:{\"url\":\"http://127.0.0.1\"}", cipher);
        assertEquals("BMSS:{\"url\":\"http://127.0.0.1\"}", CryptoUtils.decrypt(key, cipher));
        // Either outcome passes: a wrong key may throw, which the catch swallows, or may return
        // other text. The assertion failure is an AssertionError, which is an Error and not an
        // Exception, so getting the original text back with the other key still fails the test.
        try {
            // a payload made for another user does not open with this user's key
            assertNotEquals("BMSS:{\"url\":\"http://127.0.0.1\"}", CryptoUtils.decrypt(CryptoUtils.deriveKey("bob"), cipher));
        } catch (Exception expected) {
        }
        // The expected value is the lower-case 64-character hex SHA-256 digest of "abc". The next
        // line shows that equal paths always give equal hashes.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.hash("abc"));
        assertEquals(CryptoUtils.hash("/sdcard/Music/a.mp3"), CryptoUtils.hash("/sdcard/Music/a.mp3"));
    }

    @Test
    public void rsaTextSignedWithThePrivateKeyOpensOnlyWithItsPublicKey() throws Exception {
        java.util.HashMap<String, String> pair = CryptoUtils.generateRsaKeyPair();
        String signed = CryptoUtils.rsaEncrypt("alice|1|0", pair.get("privateKey"));
        assertEquals("alice|1|0", CryptoUtils.rsaDecrypt(signed, pair.get("publicKey")));
        // fail throws an AssertionError, which catch (Exception) does not take, so the test passes
        // only when decrypting with a freshly generated pair's public key throws.
        try {
            CryptoUtils.rsaDecrypt(signed, CryptoUtils.generateRsaKeyPair().get("publicKey"));
            fail("another public key opened the text");
        } catch (Exception expected) {
        }
    }

    @Test
    public void webDavSettingsAreCheckedJoinedAndTestedWithPropfind() throws Exception {
        // The return codes are -1 for a scheme other than http (here ftp), -2 for an empty
        // password, and 0 for accepted settings.
        assertEquals(-1, CryptoUtils.checkWebDavConfig("ftp://nas/dav", "u", "p"));
        assertEquals(-2, CryptoUtils.checkWebDavConfig("http://nas/dav", "u", ""));
        assertEquals(0, CryptoUtils.checkWebDavConfig("http://nas/dav", "u", "p"));
        // joinUrl leaves exactly one slash between the base and the path, and an empty path gives
        // the base with its trailing slash dropped.
        assertEquals("http://nas/dav/music", CryptoUtils.joinUrl("http://nas/dav/", "/music"));
        assertEquals("http://nas/dav", CryptoUtils.joinUrl("http://nas/dav/", ""));

        AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // built below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Depth") + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            // 207 is the WebDAV Multi-Status reply, and a length of -1 sends no body, which is all
            // the probe needs to count as success.
            exchange.sendResponseHeaders(207, -1);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            CryptoUtils.testConnection(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/dav/", "music", "u", "p");
            // At most 100 rounds of 50 ms, about five seconds. Each round sleeps first, so the
            // background request can finish, then runs the main-looper tasks where the toast is
            // posted.
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("WebDav连接成功", ShadowToast.getTextOfLatestToast());
            // The probe must be a PROPFIND on the base path plus the folder with a trailing slash,
            // with Depth 0, and with Basic credentials built from u and p.
            assertEquals("PROPFIND /dav/music/ 0 Basic dTpw", seen.get());
        } finally {
            server.stop(0);
        }
    }
}
