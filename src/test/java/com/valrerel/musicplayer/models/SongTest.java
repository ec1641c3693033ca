/*
 * Checks how Song splits a file name around its dash into title and artist, and how the
 * filenameType preference swaps the order of the two parts.
 */
package com.valrerel.musicplayer.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valrerel.musicplayer.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongTest {
    @Before
    public void start() {
        // Resets the static flag so that init reads this test's preferences, with filenameType not
        // yet set.
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFileNameRuleLooksForTheDashInTheFileName() {
        // the path has a dash, the file name has none: the whole name is the title
        Song plain = new Song(null, "WEBDAV:http://127.0.0.1/dav/live-2020/track.mp3", "Intro.mp3", "null", "1000", 10L);
        assertEquals("Intro", plain.getSongTitle());
        // With no dash, the artist stays the value given to the constructor.
        assertEquals("null", plain.getArtistName());

        // By the default rule, the text before the dash is the artist and the text after it,
        // without the extension, is the title.
        Song named = new Song(null, "/sdcard/Music/x.mp3", "Singer - Song.mp3", "null", "1000", 10L);
        assertEquals("Song", named.getSongTitle());
        assertEquals("Singer", named.getArtistName());

        // filenameType 1 reverses the rule, so the part before the dash becomes the title.
        AppPreferences.prefsEditor.putString("filenameType", "1").apply();
        Song reversed = new Song(null, "/sdcard/Music/x.mp3", "Song - Singer.mp3", "null", "1000", 10L);
        assertEquals("Song", reversed.getSongTitle());
        assertEquals("Singer", reversed.getArtistName());
    }
}
