package musicserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UserSession;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * What the own-server tests share: the member record they store themselves (the membership gate
 * stays in force), the server settings that point the app at the stand-in, a test WAV file and
 * waiting for replies that arrive on the main looper.
 */
public final class OwnServerTestSupport {
    private OwnServerTestSupport() {
    }

    /** Fresh preferences and a member "name" whose record the test stores itself. */
    public static void storeMember(Context context, String name) {
        // Cleared before init so each test starts from freshly initialised preferences.
        AppPreferences.initialized = false;
        AppPreferences.init((android.app.Application) context.getApplicationContext());
        Data.UserData user = new Data.UserData();
        user.isValid = true;
        user.userName = name;
        user.level = 1;
        // These times are strings of epoch milliseconds.
        user.join = "1700000000000";
        user.loginTime = String.valueOf(System.currentTimeMillis());
        // One year ahead is 31,536,000,000 ms, past the int range, so 365L keeps the product in
        // long arithmetic.
        user.expired = String.valueOf(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        AppPreferences.saveUserData(user);
        // Initialised only after the record is saved, so the session is set up with the record in
        // place.
        UserSession.init(context);
    }

    /** The server settings of a user signed in at the stand-in, with the server switched on. */
    public static MusicServer.User signIn(MusicServer server, String name) {
        // An existing user is reused, so signing in twice with one name keeps the same token.
        MusicServer.User user = server.users.containsKey(name) ? server.users.get(name) : server.newUser(name);
        AppPreferences.saveServerSettings(new Data.ServerSettings(server.url(), server.url(), "null", user.level, "",
                user.token, user.wpw, MusicServer.SID));
        // commit() writes synchronously, unlike apply(), so the flag is stored before the test
        // goes on.
        AppPreferences.prefsEditor.putBoolean("isUseServer", true).commit();
        return user;
    }

    /**
     * The playback service, bound for real when the main screen's media browser connects to it
     * (Robolectric otherwise hands the browser a null binder).
     */
    public static MusicService bindMusicService(Application app) {
        // Created before onBind so the binder comes from a fully created service.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        IBinder binder = service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        // Must be registered before the media browser connects, or bindService gets no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
        return service;
    }

    /** A GET to the stand-in, as another client would send it; the reply body. */
    public static String get(String url) throws IOException {
        // getInputStream throws IOException for a 4xx or 5xx reply, so an error answer fails the
        // calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            byte[] body = in.readAllBytes();
            return new String(body, StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** A mono 8 kHz 8-bit PCM file of the given length. */
    public static File writeWav(File file, int seconds) throws IOException {
        int rate = 8000;
        int size = rate * seconds;
        // Header field values: RIFF size 36 + data size, fmt chunk 16, PCM, 1 channel, 8000 Hz,
        // 8000 bytes/s, block align 1, 8 bits. For 3 s the data is 24,000 bytes and the RIFF size
        // 24,036.
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
            byte[] silence = new byte[size];
            // 8-bit PCM is unsigned, so 128 is the zero level.
            Arrays.fill(silence, (byte) 128);
            out.write(silence);
        }
        return file;
    }

    /**
     * An MP3 of silent frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono), about the given
     * length. The player stand-in picks its reader by the file type, and a server song's URL names
     * none, so it is read as MP3.
     */
    public static File writeMp3(File file, int seconds) throws IOException {
        // 144 * 128000 / 44100 = 417 after integer division, the frame size with no padding byte.
        int frameSize = 144 * 128000 / 44100;
        // Each frame holds 1152 samples. For 10 s: 441000 / 1152 = 382, plus one gives 383 frames,
        // about 10.0 s.
        int frames = seconds * 44100 / 1152 + 1;
        byte[] frame = new byte[frameSize];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        return file;
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline, since the replies come from real threads, not the paused looper's
        // clock.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Replies posted from other threads only run when the main looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a condition met at the last moment
            // still passes.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the test fails.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
