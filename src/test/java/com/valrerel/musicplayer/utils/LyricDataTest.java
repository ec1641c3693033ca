/*
 * Loads lyrics for local audio files through LyricData and checks the parsed result. In the first
 * test the lrc sits next to the song and is found from the song's path. The load fills parallel
 * lists (text, start millis, formatted start, duration) that getNowLyric searches by position. The
 * other tests cover a song with no lyric file, and a JSON subtitle that saveBilibiliLyric converts
 * to lrc before loadLyricFile reads it back.
 */
package com.valrerel.musicplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrerel.musicplayer.models.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LyricDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every test reads the cache folder and settings from AppPreferences, so init is forced to
     * rerun on the fresh application.
     */
    @Before
    public void start() {
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theLrcBesideTheSongGivesTimedLinesAndTheLineAtAPosition() throws Exception {
        // in a folder named after the format
        File audio = new File(tmp.newFolder("mp3"), "Singer - Song.mp3");
        // The audio content is irrelevant; 64 zero bytes only make the file exist.
        Files.write(audio.toPath(), new byte[64]);
        // a NetEase style file: the lyric, then the translation with the same times
        Files.write(new File(audio.getParentFile(), "Singer - Song.lrc").toPath(), ("[ar:Singer]\n"
                + "[00:01.00]first line\n[00:05.50]second line\n[01:02.345][01:10]refrain\n"
                + "[00:01.00]第一行\n[00:05.50]第二行\n").getBytes(StandardCharsets.UTF_8));
        Song song = new Song(audio.getAbsolutePath());
        // The lyric path is derived by swapping the audio extension for .lrc in the same folder.
        assertEquals(new File(audio.getParentFile(), "Singer - Song.lrc").getPath(), song.getLyricPath());

        LyricData lyricData = new LyricData();
        int[] loaded = {0};
        lyricData.setOnLyricLoadCallback(() -> loaded[0]++);
        lyricData.LoadLyric(song);

        assertEquals(1, loaded[0]);
        assertEquals(LyricState.COMPLETED, lyricData.state);
        // Lines sharing a timestamp are merged with a newline, so the translation follows its
        // original. A line with two timestamps, like the refrain, yields one entry per time. The
        // [ar:] tag produces no line.
        assertEquals(Arrays.asList("first line\n第一行", "second line\n第二行", "refrain", "refrain"), lyricData.lyricList);
        // Tags become millis as minutes*60000 + seconds*1000 + fraction: [00:05.50] is 5500,
        // [01:02.345] is 62345 and [01:10] is 70000.
        assertEquals(Arrays.asList(1000L, 5500L, 62345L, 70000L), lyricData.startMillionTime);
        assertEquals("01:02", lyricData.startTime.get(2));
        // A line's duration is the next start minus its own: 5500 - 1000 = 4500.
        assertEquals(4500L, (long) lyricData.lastTime.get(0));
        assertEquals(0, lyricData.getNowLyric(0));
        assertEquals(1, lyricData.getNowLyric(5500));
        // getNowLyric returns the last line whose start is at or before the position. 69999 is
        // still before 70000, so the result is index 2; anything past the last start stays at 3.
        assertEquals(2, lyricData.getNowLyric(69999));
        assertEquals(3, lyricData.getNowLyric(600000));
    }

    @Test
    public void aSongWithoutLyricShowsTheNoLyricLine() throws Exception {
        File audio = tmp.newFile("Quiet.mp3");
        LyricData lyricData = new LyricData();
        lyricData.LoadLyric(new Song(audio.getAbsolutePath()));
        assertEquals(LyricState.ERROR, lyricData.state);
        // With no lrc the state is ERROR and the list holds a single placeholder line, so the view
        // still has something to show.
        assertEquals(Arrays.asList("暂无歌词"), lyricData.lyricList);
    }

    @Test
    public void aBilibiliSubtitleIsSavedAsLrcAndLoaded() {
        String path = AppPreferences.getCacheFolder() + "/lrc/BV1xx";
        LyricData lyricData = new LyricData();
        assertTrue(LyricData.saveBilibiliLyric(lyricData,
                "{\"body\":[{\"from\":0.5,\"to\":2.0,\"content\":\"hello\"},{\"from\":62.25,\"to\":64,\"content\":\"world\"}]}", path));
        lyricData.loadLyricFile(path);
        assertEquals(Arrays.asList("hello", "world"), lyricData.lyricList);
        // Subtitle from/to values are in seconds and are stored as millis: 0.5 becomes 500 and
        // 62.25 becomes 62250.
        assertEquals(Arrays.asList(500L, 62250L), lyricData.startMillionTime);
    }
}
