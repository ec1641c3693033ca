/*
 * Checks under Robolectric that adding a local song to a WebDAV song list uploads the song and its
 * lyric file to that list's folder on the test WebDAV server. It builds the list and both files,
 * runs the add task directly, finds the upload task by the song's path, waits for it and compares
 * the bytes stored on the server.
 */
package com.valrerel.musicplayer.utils;

import static app.playback.WebDavTestServer.PASS;
import static app.playback.WebDavTestServer.URL;
import static app.playback.WebDavTestServer.USER;
import static app.playback.WebDavTestServer.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.playback.SongListStore;
import app.playback.WebDavTestServer;

import com.valrerel.musicplayer.fragment.TaskRunnable;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;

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

/**
 * Songs added to a WebDAV list go to its folder through the upload queue (PUT with Basic auth),
 * the song and its lyric file each under its own name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebDavUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLocalSongAddedToAWebDavListIsUploadedWithItsLyric() throws Exception {
        // Clearing the flag lets init run again on this test's application before the song lists
        // are reloaded.
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        SongListStore.refresh();
        // A fresh folder for each run keeps files left by other runs from satisfying the checks
        // below.
        String dir = WebDavTestServer.newFolder("upload");
        Data.SongList list = new Data.SongList("Up", "webdav", "", Data.SongList.WEBDAV, URL + dir + "/", 0);
        list.setUser(USER);
        list.setPass(PASS);
        SongListStore.addSongList(list);
        // 4096 bytes of 7 give content that the server must return exactly, not just a file with
        // the right name.
        byte[] audio = new byte[4096];
        Arrays.fill(audio, (byte) 7);
        byte[] lyric = "[00:01.00]up".getBytes(StandardCharsets.UTF_8);
        File songFile = tmp.newFile("Singer - Up.mp3");
        File lyricFile = tmp.newFile("Singer - Up.lrc");
        Files.write(songFile.toPath(), audio);
        Files.write(lyricFile.toPath(), lyric);
        Song song = new Song("id", "Up", "Singer", "null", songFile.getPath(), lyricFile.getPath(), "null", 1000L, (long) audio.length, "mp3");

        // Matches the list stored above: its name "Up" and "webdav", joined by "◎".
        DialogUtils.currentListName = "Up ◎webdav";
        // run() is called directly, so the task can be looked up by the song's path right after it
        // returns.
        new TaskRunnable(null, Arrays.asList(song), new Handler(Looper.getMainLooper()), 2).run();
        Data.Task task = (Data.Task) UploadTaskManager.tasksByPath.get(songFile.getPath());
        // waitUntil keeps checking isAllDone, so the asserts below see the finished task.
        waitUntil("the upload", task::isAllDone);

        // brief is the failure message, and both states must reach COMPLETED.
        assertEquals(task.brief, Data.Task.COMPLETED, task.state);
        assertEquals(task.brief, Data.Task.COMPLETED, task.state2);
        assertArrayEquals(audio, WebDavTestServer.get(dir + "/Singer - Up.mp3"));
        assertArrayEquals(lyric, WebDavTestServer.get(dir + "/Singer - Up.lrc"));
    }
}
