/*
 * Exercises the static SongListStore under Robolectric. Lists and their songs must survive a
 * reload from AppPreferences. A folder scan fills a list from the files on disk, songs turn into
 * media session descriptions and back, and the media store fills a list through the DeviceMusic
 * provider. The store's state is static and shared between tests, so each test starts from freshly
 * initialised preferences and a store reloaded from them.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongListStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() {
        // Clearing the flag lets init run again against this test's application.
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // Reloads the static store from the fresh preferences so lists from an earlier test do not
        // carry over.
        SongListStore.refresh();
    }

    /**
     * Builds a song whose fields are all fixed except the path and title, among them the 180000
     * duration checked later against the media metadata.
     */
    private static Song song(String path, String title) {
        return new Song(null, title, "Artist", "Album", path, "null", "null", 180000L, 3000000L, "mp3");
    }

    private static List<String> names() {
        return SongListStore.getListNames();
    }

    /**
     * Each change goes through the store, and refresh then reloads from the preferences, so the
     * assertions after it check what was saved rather than what is in memory.
     */
    @Test
    public void listsAndSongsAreKeptAcrossAReloadFromThePreferences() {
        assertTrue(SongListStore.addSongList(new Data.SongList("Mix", "mine", "", 0, "", 0)));
        assertTrue(SongListStore.addSongList(new Data.SongList("Road", "", 0, "", 0)));
        // The name is the key, so a second Road is refused.
        assertFalse("a second list of the same name", SongListStore.addSongList(new Data.SongList("Road", "", 0, "", 0)));
        // A list with an author is keyed by its name, ◎ and the author, so "Mix ◎mine" reaches the
        // list made above.
        SongListStore.addSongsToList("Mix ◎mine", Arrays.asList(song("/sdcard/a.mp3", "A"), song("/sdcard/b.mp3", "B")));
        // b is already in the list, and the count of 2 checked after the reload shows the repeat
        // is not added.
        SongListStore.addSongsToList("Mix ◎mine", Arrays.asList(song("/sdcard/b.mp3", "B")));
        // A copy is edited so the stored list can still be passed as the old value.
        Data.SongList renamed = new Data.SongList(SongListStore.songListMap.get("Mix ◎mine"));
        renamed.setName("Party");
        // With the author cleared, the key becomes plain "Party", as the reload shows.
        renamed.setAuthor("");
        assertTrue(SongListStore.updateSongList(SongListStore.songListMap.get("Mix ◎mine"), renamed));
        // Moving Road to index 0 puts it ahead of Party in the saved order.
        SongListStore.moveSongList(0, SongListStore.songListMap.get("Road"));

        SongListStore.refresh();
        assertEquals(Arrays.asList("Road", "Party"), names());
        assertEquals(2, SongListStore.getSongs("Party").size());
        assertEquals(2, SongListStore.songListMap.get("Party").getCount());
        // The old key no longer names a list and yields an empty list rather than null.
        assertEquals(0, SongListStore.getSongs("Mix ◎mine").size());
        assertEquals("B", SongListStore.findSongByPath("/sdcard/b.mp3").getSongTitle());
        assertEquals(2, SongListStore.getSongCount());

        SongListStore.removeSongs("Party", Arrays.asList("/sdcard/a.mp3"));
        SongListStore.deleteSongList("Road");
        SongListStore.refresh();
        assertEquals(Arrays.asList("Party"), names());
        assertEquals(1, SongListStore.getSongs("Party").size());
        // a.mp3 was only in Party, so once it is removed no list finds it.
        assertNull(SongListStore.findSongByPath("/sdcard/a.mp3"));
    }

    @Test
    public void scanFolderAddsTheAudioFilesOfAFolderToTheList() throws Exception {
        File folder = tmp.newFolder("Music");
        Files.write(new File(folder, "Singer - First Song.mp3").toPath(), new byte[64]);
        Files.write(new File(folder, "cover.jpg").toPath(), new byte[64]);
        new File(folder, "Live").mkdirs();
        Files.write(new File(folder, "Live/Band - Encore.flac").toPath(), new byte[64]);
        // This list of kind 1 carries the folder path that the scan reads.
        assertTrue(SongListStore.addSongList(new Data.SongList("Folder", "", 1, folder.getAbsolutePath(), 0)));

        boolean[] loaded = {false};
        // The scan signals completion only through the callback, so the test has to wait for it.
        SongListStore.scanFolder(RuntimeEnvironment.getApplication(), "Folder", folder.getAbsolutePath(), () -> loaded[0] = true);
        // Polls at most 200 times at 25 ms, about five seconds, idling the main looper each time
        // so a callback posted there can run.
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        List<String> titles = new ArrayList<>();
        for (Song song : SongListStore.getSongs("Folder")) {
            titles.add(song.getSongTitle());
        }
        // the tags of these files cannot be read, so the file names give the titles
        assertEquals(Arrays.asList("Encore", "First Song"), titles);
        // cover.jpg is skipped and the Live subfolder is searched, giving two songs, and the
        // list's count follows.
        assertEquals(2, SongListStore.songListMap.get("Folder").getCount());
    }

    @Test
    public void songsReachTheMediaSessionAndComeBackByTheirUri() {
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        // A WEBDAV list whose URL is the prefix of its songs' paths.
        SongListStore.addSongList(new Data.SongList("Nas", "", Data.SongList.WEBDAV, "http://127.0.0.1:8080/dav/music", 0));
        // The space and # in this path check that the media URI keeps them through encoding.
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/a b#1.mp3", "A"), song("/sdcard/c.mp3", "C")));

        MediaDescriptionCompat description = SongListStore.toMediaDescription(SongListStore.findSongByPath("/sdcard/a b#1.mp3"));
        String uri = description.getMediaUri().toString();
        // parseTrackUri undoes toMediaDescription, giving back the raw path.
        assertEquals("/sdcard/a b#1.mp3", SongListStore.parseTrackUri(uri));
        MediaMetadataCompat metadata = SongListStore.getSongMetadata(uri, null);
        assertEquals("A", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(180000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));

        // The temporary list is read back under the name AddListTemp.
        SongListStore.setTempList(new ArrayList<>(Arrays.asList("/sdcard/c.mp3")));
        assertEquals("C", SongListStore.getSongs("AddListTemp").get(0).getSongTitle());

        // A WEBDAV: path maps to the very list whose URL it starts with, while the same host under
        // another folder matches none.
        assertSame(SongListStore.songListMap.get("Nas"), SongListStore.getSongList("WEBDAV:http://127.0.0.1:8080/dav/music/x.mp3"));
        assertNull(SongListStore.getSongList("WEBDAV:http://127.0.0.1:8080/other/x.mp3"));

        // Only the WEBDAV list goes, and Mix stays.
        SongListStore.removeSongListsOfKind(Data.SongList.WEBDAV);
        assertEquals(Arrays.asList("Mix"), names());
    }

    /**
     * The device's media store as the test sets it up: two files it wrote and one that is gone.
     */
    public static class DeviceMusic extends ContentProvider {
        /**
         * Set by the test before the provider is registered, because query builds its rows from
         * it.
         */
        public static String folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // MatrixCursor needs as many values per row as the projection has columns, so each row
            // holds six values in the order the test's assertions rely on.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{folder + "/one.mp3", "One", "Ann", "First", 200000L, 4000000L});
            // gone.mp3 is never written to disk, and the two songs expected show that a missing
            // file is dropped.
            cursor.addRow(new Object[]{folder + "/gone.mp3", "Gone", "Bob", "Second", 100000L, 2000000L});
            cursor.addRow(new Object[]{folder + "/two.flac", "Two", "Cid", "Third", 300000L, 9000000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void allDeviceMusicIsAddedFromTheMediaStore() throws Exception {
        File folder = tmp.newFolder("DCIM");
        Files.write(new File(folder, "one.mp3").toPath(), new byte[64]);
        Files.write(new File(folder, "two.flac").toPath(), new byte[64]);
        DeviceMusic.folder = folder.getAbsolutePath();
        // Registers the provider under the media authority so media store queries reach it.
        Robolectric.setupContentProvider(DeviceMusic.class, "media");
        SongListStore.addSongList(new Data.SongList("All", "", 0, "", 0));

        SongListStore.addDeviceMusic(RuntimeEnvironment.getApplication(), "All");
        List<Song> songs = SongListStore.getSongs("All");
        assertEquals(2, songs.size());
        assertEquals("One", songs.get(0).getSongTitle());
        assertEquals("Ann", songs.get(0).getArtistName());
        // The second song is two.flac, with the duration from its row and a type matching its
        // extension.
        assertEquals(300000L, songs.get(1).getSongDuration());
        assertEquals("flac", songs.get(1).getType());
    }
}
