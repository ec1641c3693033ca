package com.valrerel.musicplayer.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.playback.SongListStore;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The LAN web server on port 8068, started by the service (as MainActivity.setWebServerEnabled
 * does) and by the Quick Settings tile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = WebServiceTest.ShadowServiceTile.class)
public class WebServiceTest {
    /**
     * Robolectric's own TileService shadow does not extend ShadowService, so a TileService's
     * startForeground and stopSelf fail under it; this one is both.
     */
    @Implements(TileService.class)
    public static class ShadowServiceTile extends ShadowService {
        /**
         * A Tile is created on the first call and then reused. This lets onClick change the state
         * that the test later reads back.
         */
        private Tile tile;

        @Implementation
        protected final Tile getQsTile() {
            if (tile == null) {
                tile = Shadow.newInstanceOf(Tile.class);
            }
            return tile;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private byte[] audio;
    private WebService service;

    @Before
    public void start() throws IOException {
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        SongListStore.refresh();
        File file = tmp.newFile("song.mp3");
        // The bytes include <, & and >, so assertArrayEquals also checks that the file is sent raw
        // and not HTML-escaped.
        audio = "ID3 not really an mp3 <&>".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), audio);
        SongListStore.addSongList(new Data.SongList("Road <Trip>", "", 0, "", 0));
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(new Song(null, "Night & Day", "Artist", "Album", file.getPath(), "null", "null", 180000L, (long) audio.length, "mp3"));
        // The list name and song title need escaping, which link() checks by looking for &lt; and
        // &amp; in the page.
        SongListStore.saveSongs("Road <Trip>", songs);
    }

    // A failed test must not leave port 8068 taken for the next one.
    @After
    public void stop() {
        if (service != null) {
            service.stopServer();
        }
    }

    private static int code(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8068" + path).openConnection();
        try {
            // This returns the status without reading the body, so 404 replies can be checked.
            // Once the server is gone, opening the connection throws ConnectException instead.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private static byte[] get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8068" + path).openConnection();
        // getInputStream throws on an error status, so get is only for pages expected to answer
        // 200.
        try (InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }

    private static String page(String path) throws IOException {
        return new String(get(path), StandardCharsets.UTF_8);
    }

    private static String link(String page, String text) {
        // The text is quoted, so an escaped entity such as &lt; matches literally. This returns
        // the first anchor with exactly that text.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page);
        assertTrue(text + " not linked in " + page, m.find());
        // Only &amp; is undone. That is what query strings in href attributes need before the path
        // is requested.
        return m.group(1).replace("&amp;", "&");
    }

    private static void assertClosed() throws IOException {
        try {
            code("/");
            fail("port 8068 still open");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void startedServiceServesListsSongsAndFiles() throws Exception {
        // startCommand here takes the service through its started path.
        ServiceController<WebService> controller = Robolectric.buildService(WebService.class).create().startCommand(0, 1);
        service = controller.get();
        // The service must have gone into the foreground with notification id 418.
        assertEquals(418, ((ShadowService) Shadow.extract(service)).getLastForegroundNotificationId());
        // Starting records the server as enabled in preferences, and destroy below records it as
        // disabled.
        assertTrue(AppPreferences.prefs.getBoolean("isEnableWebServer", false));

        String listPage = page(link(page("/"), "Road &lt;Trip&gt;"));
        assertArrayEquals(audio, get(link(listPage, "Night &amp; Day")));
        assertEquals(404, code("/no/such/page"));
        // An unknown path and an unknown list name both answer 404.
        assertEquals(404, code("/list?name=Nothing"));

        controller.destroy();
        assertClosed();
        assertFalse(AppPreferences.prefs.getBoolean("isEnableWebServer", true));
    }

    @Test
    public void tileClickStartsAndStopsServer() throws Exception {
        // The service is only created, with no start command, so no server is running yet.
        service = Robolectric.buildService(WebService.class).create().get();
        service.onStartListening();
        // The tile first shows inactive while the server is off.
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());

        service.onClick();
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        assertEquals(200, code("/"));

        service.onClick();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        // Turning the server off from the tile also leaves the foreground and stops the service
        // itself.
        assertTrue(((ShadowService) Shadow.extract(service)).isForegroundStopped());
        assertTrue(((ShadowService) Shadow.extract(service)).isStoppedBySelf());
        assertClosed();
        assertFalse(AppPreferences.prefs.getBoolean("isEnableWebServer", true));
    }
}
