/*
 * Runs WebDavTask against a local WebDAV server with the shared test user. Each call passes
 * server, path, user, password, local file, mode and depth to execute, and waits for the
 * callback's TaskResult. The modes used here are upload, getfiles, getdirs and download. Listings
 * come back as DavResource objects in result.data. The tests check overwriting an older copy,
 * percent-encoded folder URLs, a depth-2 listing, and the FAILED results for a 401 and a 404.
 */
package com.valrerel.musicplayer.utils;

import static app.playback.WebDavTestServer.PASS;
import static app.playback.WebDavTestServer.URL;
import static app.playback.WebDavTestServer.USER;
import static app.playback.WebDavTestServer.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.playback.WebDavTestServer;
import codec.TaskResult;
import dav.DavResource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * WebDavTask against the apache2 WebDAV server: listing, upload (over an older copy) and download
 * with Basic auth, and the failures it reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebDavTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth defaults to "1", which lists one folder level.
     */
    private static TaskResult run(String server, String path, String pass, String localPath, String mode) {
        return run(server, path, pass, localPath, mode, "1");
    }

    private static TaskResult run(String server, String path, String pass, String localPath, String mode, String depth) {
        TaskResult[] result = new TaskResult[1];
        // The callback fills the single-slot array, and the following wait polls until it is
        // non-null.
        new WebDavTask(r -> result[0] = r).execute(server, path, USER, pass, localPath, mode, depth);
        waitUntil("WebDavTask " + mode, () -> result[0] != null);
        return result[0];
    }

    /**
     * data is a list of Object, so each item is cast to DavResource to read its name.
     */
    private static List<String> names(TaskResult result) {
        List<String> names = new ArrayList<>();
        for (Object o : result.data) {
            names.add(((DavResource) o).getName());
        }
        return names;
    }

    @Test
    public void aFileIsUploadedOverItsOldCopyListedAndDownloaded() throws Exception {
        String dir = WebDavTestServer.newFolder("task");
        WebDavTestServer.mkcol(dir + "/sub");
        WebDavTestServer.put(dir + "/backup.zip", "old".getBytes(StandardCharsets.UTF_8));
        File local = tmp.newFile("backup.zip");
        Files.write(local.toPath(), "new backup".getBytes(StandardCharsets.UTF_8));

        // The server already holds a 3-byte "old" file; upload replaces it with the local 10-byte
        // content.
        TaskResult upload = run(URL, dir, PASS, local.getPath(), "upload");
        assertEquals(TaskState.SUCCEED, upload.state);
        assertArrayEquals("new backup".getBytes(StandardCharsets.UTF_8), WebDavTestServer.get(dir + "/backup.zip"));

        // Here the folder is in the server URL and the path is empty. getfiles returns only files,
        // so sub is left out.
        TaskResult files = run(URL + dir, "", PASS, "", "getfiles");
        assertEquals(TaskState.SUCCEED, files.state);
        assertEquals(List.of("backup.zip"), names(files));
        // "new backup" is 10 bytes, which confirms the listing reflects the overwritten file.
        assertEquals(10L, ((DavResource) files.data.get(0)).contentLength);
        TaskResult dirs = run(URL, dir, PASS, "", "getdirs");
        // getdirs lists the queried folder itself first, then its subfolders.
        assertEquals(List.of(dir, "sub"), names(dirs));

        File copy = new File(tmp.getRoot(), "restore.zip");
        TaskResult download = run(URL, dir + "/backup.zip", PASS, copy.getPath(), "download");
        assertEquals(TaskState.SUCCEED, download.state);
        assertArrayEquals("new backup".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aFolderIsListedByItsPercentEncodedUrl() throws Exception {
        String dir = WebDavTestServer.newFolder("spelled");
        WebDavTestServer.mkcol(dir + "/新 Mix");
        WebDavTestServer.put(dir + "/新 Mix/a b.mp3", new byte[5]);

        // The folder name is passed already percent-encoded in the URL, and the listing must still
        // find the file inside.
        TaskResult files = run(URL + dir + "/%E6%96%B0%20Mix", "", PASS, "", "getfiles");

        assertEquals(files.message, TaskState.SUCCEED, files.state);
        assertEquals(List.of("a b.mp3"), names(files));
        // The href path comes back decoded, with the server's /dav/ prefix.
        assertEquals("/dav/" + dir + "/新 Mix/a b.mp3", ((DavResource) files.data.get(0)).href.getPath());
    }

    @Test
    public void aListingTwoLevelsDeepHoldsTheFilesOfBoth() throws Exception {
        String dir = WebDavTestServer.newFolder("deep");
        WebDavTestServer.put(dir + "/top.mp3", new byte[3]);
        WebDavTestServer.mkcol(dir + "/sub");
        WebDavTestServer.put(dir + "/sub/inner.mp3", new byte[3]);

        // With depth 2, files from the subfolder are returned after those of the top folder.
        TaskResult files = run(URL + dir, "", PASS, "", "getfiles", "2");

        assertEquals(files.message, TaskState.SUCCEED, files.state);
        assertEquals(List.of("top.mp3", "inner.mp3"), names(files));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        String dir = WebDavTestServer.newFolder("refused");

        TaskResult result = run(URL, dir, "wrong", "", "getfiles");

        assertEquals(TaskState.FAILED, result.state);
        // An authentication failure yields code -1, carries the HTTP status in the message, and
        // leaves data null.
        assertEquals(-1, result.code);
        assertTrue(result.message, result.message.contains("401"));
        assertNull(result.data);
    }

    @Test
    public void aMissingFileIsNotDownloaded() throws Exception {
        String dir = WebDavTestServer.newFolder("missing");
        File copy = new File(tmp.getRoot(), "restore.zip");

        // Downloading an absent file fails and reports the 404 status.
        TaskResult result = run(URL, dir + "/none.zip", PASS, copy.getPath(), "download");

        assertEquals(TaskState.FAILED, result.state);
        assertTrue(result.message, result.message.contains("404"));
    }
}
