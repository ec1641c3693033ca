package app.playback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The apache2 WebDAV server that tools/webdav/start.sh starts (and .ci/run before the tests): a
 * fresh folder for each test, files put there, and waiting for the app's background work.
 */
public final class WebDavTestServer {
    public static final String URL = "http://127.0.0.1:8069/dav/";
    public static final String USER = "brown";
    public static final String PASS = "webdav123";
    private static final OkHttpClient client = new OkHttpClient();

    private WebDavTestServer() {
    }

    /**
     * A new empty folder on the server; its name is returned. Fails the test when the server is
     * not up.
     */
    public static String newFolder(String prefix) {
        // The nanosecond suffix gives each test its own folder, so files left on the shared server
        // by earlier tests never show up in this one.
        String name = prefix + "-" + System.nanoTime();
        try {
            mkcol(name);
        } catch (IOException e) {
            // fail throws, so the return below is reached only after the folder was made.
            fail("WebDAV test server not reachable at " + URL + " (" + e.getMessage()
                    + "): start it with `sh tools/webdav/start.sh`");
        }
        return name;
    }

    public static void mkcol(String path) throws IOException {
        // The trailing slash names a collection. Only 201 Created passes, so an existing folder of
        // that name throws.
        send(new Request.Builder().url(URL + path + "/").method("MKCOL", null), 201);
    }

    public static void put(String path, byte[] body) throws IOException {
        // Only 201 Created passes, so putting over an existing file throws, since a replaced
        // resource answers 200 or 204.
        send(new Request.Builder().url(URL + path).put(RequestBody.create(body, null)), 201);
    }

    /**
     * The bytes of a file on the server, or null when it is not there.
     */
    public static byte[] get(String path) throws IOException {
        Request request = new Request.Builder().url(URL + path)
                .header("Authorization", Credentials.basic(USER, PASS)).build();
        try (Response response = client.newCall(request).execute()) {
            // Only 404 counts as absent; any other status, 401 included, returns its body as the
            // file's bytes.
            return response.code() == 404 ? null : response.body().bytes();
        }
    }

    private static void send(Request.Builder builder, int expected) throws IOException {
        try (Response response = client.newCall(builder.header("Authorization", Credentials.basic(USER, PASS)).build()).execute()) {
            if (response.code() != expected) {
                throw new IOException(response.request().method() + " " + response.request().url() + " gave " + response.code());
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results there).
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 20-second deadline is on the wall clock, because the work runs on real background
        // threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The idle delivers results already posted, and the sleep gives the background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
