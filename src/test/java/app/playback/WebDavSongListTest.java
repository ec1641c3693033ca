/*
 * Drives SongListStore against a WebDAV test server. Loading turns each folder under the
 * configured WebDAV folder into a list keyed by its name plus " ◎webdav", a sync rereads one list,
 * a repeated load keeps one list per name, and a wrong password ends in onError. Loads finish
 * asynchronously, so tests reset and then wait on the loaded and failed flags that one shared
 * callback sets. @Before reinitialises the preferences and reloads the store before each test.
 */
package app.playback;

import static app.playback.WebDavTestServer.PASS;
import static app.playback.WebDavTestServer.URL;
import static app.playback.WebDavTestServer.USER;
import static app.playback.WebDavTestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.util.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * WebDAV song lists (kind 5) from the apache2 WebDAV server: the folders under the saved WebDAV
 * folder become lists, a refresh reads a folder again, and the lists can be removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebDavSongListTest {
    private Application app;
    /**
     * One-element arrays let the anonymous callback set flags that the tests then read.
     */
    private final boolean[] loaded = new boolean[1];
    private final boolean[] failed = new boolean[1];
    private final LoadCallback callback = new LoadCallback() {
        @Override
        public void onLoaded() {
            loaded[0] = true;
        }

        @Override
        public void onError() {
            failed[0] = true;
        }
    };

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.initialized = false;
        AppPreferences.init(app);
        SongListStore.refresh();
    }

    @Test
    public void theFoldersOfTheSavedWebDavFolderBecomeSongListsThatPlayWithTheirAccount() throws Exception {
        // Each test works in its own new folder on the server, so other tests' uploads do not show
        // up as lists.
        String dir = WebDavTestServer.newFolder("lists");
        WebDavTestServer.mkcol(dir + "/Album");
        WebDavTestServer.mkcol(dir + "/Empty");
        WebDavTestServer.put(dir + "/Album/Singer - Song.mp3", new byte[3000]);
        // A .lrc with the same base name becomes the song's lyric path, and cover.jpg is not audio
        // and is left out.
        WebDavTestServer.put(dir + "/Album/Singer - Song.lrc", "[00:01.00]la".getBytes(StandardCharsets.UTF_8));
        WebDavTestServer.put(dir + "/Album/cover.jpg", new byte[10]);
        // The account is saved to preferences and read back through getWebdavConfig below.
        CryptoUtils.saveWebDavConfig(app, URL, dir, USER, PASS);

        SongListStore.loadWebdavLists(app, AppPreferences.getWebdavConfig(), callback);
        waitUntil("the WebDAV lists", () -> loaded[0] || failed[0]);

        assertTrue(loaded[0]);
        // Both subfolders become lists, Empty included, with a count of 0.
        assertEquals(2, SongListStore.getSongLists().size());
        Data.SongList album = SongListStore.songListMap.get("Album ◎webdav");
        assertEquals(Data.SongList.WEBDAV, album.getKind());
        // The list URL is the server URL, the folder and the subfolder, with a trailing slash.
        assertEquals(URL + dir + "/Album/", album.getUrl());
        assertEquals(1, album.getCount());
        assertEquals(0, SongListStore.songListMap.get("Empty ◎webdav").getCount());
        ArrayList<Song> songs = SongListStore.getSongs("Album ◎webdav");
        assertEquals(1, songs.size());
        Song song = songs.get(0);
        // A song path is the file URL percent-encoded and prefixed with WEBDAV:, so the space
        // becomes %20.
        assertEquals("WEBDAV:" + URL + dir + "/Album/Singer%20-%20Song.mp3", song.getSongPath());
        assertEquals("WEBDAV:" + URL + dir + "/Album/Singer%20-%20Song.lrc", song.getLyricPath());
        assertEquals("Singer - Song", song.getSongTitle());
        // The size comes from the 3000 bytes put on the server.
        assertEquals(3000L, (long) song.getSize());
        // The player finds the list of a WEBDAV: song for the account it splices into the URL.
        Data.SongList owner = SongListStore.getSongList(song.getSongPath());
        assertEquals(USER, owner.getUser());
        assertEquals(PASS, owner.getPass());
    }

    @Test
    public void aRefreshReadsTheFolderAgainAndTheListsCanBeRemoved() throws Exception {
        String dir = WebDavTestServer.newFolder("refresh");
        // A folder name with a CJK character and a space checks that the list key keeps the
        // decoded name.
        WebDavTestServer.mkcol(dir + "/新 Mix");
        WebDavTestServer.put(dir + "/新 Mix/a.flac", new byte[10]);
        // The config can also be passed directly as a map with url, dir, user and pass keys.
        HashMap<String, String> config = new HashMap<>();
        config.put("url", URL);
        config.put("dir", dir);
        config.put("user", USER);
        config.put("pass", PASS);
        SongListStore.loadWebdavLists(app, config, callback);
        waitUntil("the WebDAV lists", () -> loaded[0] || failed[0]);
        assertEquals(1, SongListStore.getSongs("新 Mix ◎webdav").size());

        WebDavTestServer.put(dir + "/新 Mix/b.mp3", new byte[20]);
        // The flag is reset before each wait, or waitUntil would return at once on the earlier
        // true.
        loaded[0] = false;
        // syncSongList rereads only this list's folder, which picks up b.mp3.
        SongListStore.syncSongList(app, SongListStore.songListMap.get("新 Mix ◎webdav"), callback);
        waitUntil("the refresh", () -> loaded[0] || failed[0]);
        assertEquals(2, SongListStore.getSongs("新 Mix ◎webdav").size());
        assertEquals(2, SongListStore.songListMap.get("新 Mix ◎webdav").getCount());

        // A second read of the same folder keeps one list of that name.
        loaded[0] = false;
        SongListStore.loadWebdavLists(app, config, callback);
        waitUntil("the WebDAV lists", () -> loaded[0] || failed[0]);
        assertEquals(1, SongListStore.getSongLists().size());

        // Removing the kind clears the lists and their songs, so the old key then yields an empty
        // list.
        SongListStore.removeSongListsOfKind(Data.SongList.WEBDAV);
        assertTrue(SongListStore.getSongLists().isEmpty());
        assertEquals(0, SongListStore.getSongs("新 Mix ◎webdav").size());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        String dir = WebDavTestServer.newFolder("refused");
        HashMap<String, String> config = new HashMap<>();
        config.put("url", URL);
        config.put("dir", dir);
        config.put("user", USER);
        config.put("pass", "wrong");
        SongListStore.loadWebdavLists(app, config, callback);
        waitUntil("the refusal", () -> loaded[0] || failed[0]);

        assertTrue(failed[0]);
        assertFalse(loaded[0]);
        // The failure is shown as a toast carrying the HTTP 401 status, and the toast text doubles
        // as the assertion message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("401"));
        assertTrue(SongListStore.getSongLists().isEmpty());
        // No list was kept, so a WEBDAV: path under the folder maps to none.
        assertNull(SongListStore.getSongList("WEBDAV:" + URL + dir + "/x.mp3"));
    }
}
