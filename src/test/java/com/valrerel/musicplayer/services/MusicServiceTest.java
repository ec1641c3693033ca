/*
 * Tests MusicService's session callback by driving it the way a media controller would. Each test
 * writes two WAV files of 2 s and 3 s, starts a queue through the NEW_PLAYLIST custom action, and
 * then advances the main looper clock with idle. It then reads back the session's playback state,
 * the callback's current metadata and the player. Remote songs come from a local HttpServer, and
 * the test sleeps in real time so that work off the main thread can finish. Session events are
 * captured by a shadow of the framework MediaSession.
 */
package com.valrerel.musicplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.playback.MpvPlayer;
import app.playback.SongListStore;

import com.sun.net.httpserver.HttpServer;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;

import musicserver.OwnServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playback through MusicService's session callback, with two short WAV files the test writes (the
 * player stand-in reads their duration and moves the position on the looper clock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MusicServiceTest.EventRecordingSession.class)
public class MusicServiceTest {
    /**
     * Each test's application makes a new MpvPlayer; MpvPlayer.finalize clears the process-wide
     * player state, so the earlier ones are kept from the garbage collector.
     */
    private static final List<Object> players = new ArrayList<>();
    /**
     * Absolute paths of the 2 s and 3 s WAV files. They double as media URIs, so they are compared
     * directly with current() and player.mediaUrl.
     */
    private String first;
    private String second;
    private MusicService service;

    /** Records the session events the framework session would send to controllers. */
    @Implements(MediaSession.class)
    public static class EventRecordingSession extends ShadowMediaSession {
        /**
         * Static, so it outlives each test and must be cleared in setUp.
         */
        static final List<Bundle> errors = new ArrayList<>();

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            // Only PLAY_ERROR extras are kept, and every other session event is dropped. The tests
            // count this list to see how many errors reached controllers.
            if (event.equals("PLAY_ERROR")) errors.add(extras);
        }
    }

    @Before
    public void setUp() throws IOException {
        EventRecordingSession.errors.clear();
        // The flag is cleared so that init runs again against this test's new application instead
        // of keeping state from an earlier test.
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        SongListStore.refresh();
        // cachePercent is static, and the remote-song test waits for it to reach 100, so it starts
        // each test at 0.
        MusicService.cachePercent = 0;
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        first = OwnServerTestSupport.writeWav(new File(dir, "Singer - First.wav"), 2).getAbsolutePath();
        second = OwnServerTestSupport.writeWav(new File(dir, "Singer - Second.wav"), 3).getAbsolutePath();
        // The service is built and created only after preferences and files exist.
        service = Robolectric.buildService(MusicService.class).create().get();
    }

    @After
    public void keepPlayer() {
        // This runs after each test, so the player made by that test's application is also kept
        // reachable.
        players.add(MpvPlayer.instance);
    }

    /** Serves the file at http://127.0.0.1:port/song.wav, after the given delay. */
    private static HttpServer serve(String path, long delayMillis) throws IOException {
        byte[] body = Files.readAllBytes(new File(path).toPath());
        // Port 0 makes the OS pick a free port, which url() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.wav", exchange -> {
            try {
                // The delay runs on the server's handler thread before any header is sent. The
                // client sees no response at all until it ends.
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().add("Content-Type", "audio/x-wav");
            // The Content-Length is the exact file size, so the body is sent in full and not
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/song.wav";
    }

    /**
     * The songs are passed through SongListStore.pendingSongs before the action, which names the
     * queue AddListTemp. The 500 ms idle then lets the main looper start playback, so callers see
     * a playing song right after this returns.
     */
    private void playList(String... paths) {
        ArrayList<Song> songs = new ArrayList<>();
        for (String path : paths) songs.add(new Song(path));
        SongListStore.pendingSongs = songs;
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", "AddListTemp");
        service.mediaSessionCallback.onCustomAction("NEW_PLAYLIST", extras);
        idle(500);
    }

    /** Plays the song list "Web" holding one remote song. */
    private void playRemote(String url) {
        // Unlike playList, this does not idle; callers advance time themselves because remote
        // loading also needs real time.
        SongListStore.addSongList(new Data.SongList("Web", "", 0, "", 0));
        SongListStore.addSongsToList("Web", Arrays.asList(new Song(null, "Remote", "Singer", "Album", url, "null", "null", 3000L, 24044L, "wav")));
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", "Web");
        service.mediaSessionCallback.onCustomAction("NEW_PLAYLIST", extras);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private PlaybackStateCompat state() {
        return service.mediaSession.getController().getPlaybackState();
    }

    private String current() {
        MediaMetadataCompat metadata = service.mediaSessionCallback.currentMetadata;
        // This is the path or URL the Song was built from, so it compares directly with first,
        // second or a server URL.
        return metadata.getDescription().getMediaUri().toString();
    }

    @Test
    public void listPlaysOnToTheSecondSong() {
        playList(first, second);
        assertEquals(first, current());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());

        // The 500 ms in playList plus 2500 ms makes 3000 ms, which is past the end of the 2 s
        // first song and still inside the 3 s second one.
        idle(2500);
        assertEquals(second, current());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        assertEquals(second, service.player.mediaUrl);
    }

    @Test
    public void pauseAndResumeKeepThePosition() {
        playList(second);
        idle(1000);
        service.mediaSessionCallback.onPause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state().getState());
        long paused = state().getPosition();
        // The expected position comes from the looper clock, not wall time.
        assertEquals(1000, paused);

        idle(3000);
        // While paused, 3 s of looper time do not move the player's position.
        assertEquals(paused, service.player.getCurrentPosition());
        service.mediaSessionCallback.onPlay();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        assertEquals(paused, state().getPosition());
        idle(1100);
        // The 3 s song is still current after 1100 ms more from the paused position, so resuming
        // did not restart or skip it.
        assertEquals(second, current());
        assertEquals(2000, service.player.getCurrentPosition());
    }

    @Test
    public void eachPlayOrderPicksItsNextSong() {
        MusicService.MediaSessionCallback callback = service.mediaSessionCallback;
        playList(first, second);

        // 1 list loop: after the last song comes the first
        callback.onSetRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        callback.onSkipToNext();
        assertEquals(second, current());
        // With REPEAT_MODE_ALL, a skip from the last song wraps to the first.
        callback.onSkipToNext();
        idle(200);
        assertEquals(first, current());
        // The repeat mode is also saved as the playOrder preference, using the numbers given in
        // the comments of this test.
        assertEquals("1", AppPreferences.prefs.getString("playOrder", ""));

        // 2 single loop: a song that ends starts again
        callback.onSetRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
        // The 2 s first song ends inside this 2500 ms but is still current, because single loop
        // restarts it.
        idle(2500);
        assertEquals(first, current());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());

        // 3 shuffle: another song of the list
        callback.onSetRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        callback.onSetShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
        callback.onSkipToNext();
        // With only two songs and the first playing, a shuffled next song can only be the second.
        assertEquals(second, current());
        assertEquals("3", AppPreferences.prefs.getString("playOrder", ""));

        // 0 sequential: playback ends after the last song
        callback.onSetShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
        callback.onSetRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
        // The 3 s second song ends within 3500 ms, and with no repeat nothing follows, so the
        // session stops.
        idle(3500);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state().getState());
        // The service also leaves the foreground once playback has ended.
        assertFalse(service.isForeground);
    }

    @Test
    public void sleepTimerStopsPlayback() throws InterruptedException {
        playList(first, second);
        // A one-element array lets the anonymous receiver write a result that the test can read.
        final boolean[] timing = new boolean[1];
        // The receiver runs its result on the main looper, so each query below needs idle(10)
        // before timing[0] is set.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                timing[0] = resultData.getBoolean("IS_TIMING");
            }
        };
        Bundle start = new Bundle();
        start.putBoolean("isStart", true);

        AppPreferences.prefsEditor.putInt("timing", 5).commit();
        service.mediaSessionCallback.onCustomAction("TIMING", start);
        // The timer works on its own thread, so this real sleep gives it time to start before it
        // is queried.
        Thread.sleep(200);
        service.mediaSessionCallback.onCommand("IS_TIMING", null, receiver);
        idle(10);
        assertTrue(timing[0]);

        // The minutes are counted down from the "timing" preference; at 0 the timer stops playback.
        AppPreferences.prefsEditor.putInt("timing", 0).commit();
        // With 0 minutes left, the timer stops playback at its first check.
        service.mediaSessionCallback.onCustomAction("TIMING", start);
        // This waits up to 5 s for the timer thread to finish before the stopped state is checked.
        service.mediaSessionCallback.sleepTimer.join(5000);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state().getState());
        service.mediaSessionCallback.onCommand("IS_TIMING", null, receiver);
        idle(10);
        assertFalse(timing[0]);
    }

    @Test
    public void missingFileSendsPlayErrorOrIsSkipped() {
        // This path sits beside the real files but is never written, so opening it fails.
        String missing = new File(new File(first).getParent(), "Nobody - Missing.mp3").getAbsolutePath();
        playList(missing, second);
        // With the isSkipError preference unset, the failure ends playback and sends exactly one
        // PLAY_ERROR naming the file.
        assertEquals(1, EventRecordingSession.errors.size());
        assertTrue(EventRecordingSession.errors.get(0).getString("ERR_MSG").contains(missing));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state().getState());

        AppPreferences.prefsEditor.putBoolean("isSkipError", true).commit();
        playList(missing, second);
        // With skipping on, the missing file adds no error, and playback moves on to the second
        // song.
        assertEquals(1, EventRecordingSession.errors.size());
        assertEquals(second, current());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());

        // in a looping order a list of missing songs is tried once round, then the error is shown
        service.mediaSessionCallback.onSetRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        playList(missing, new File(new File(first).getParent(), "Nobody - Gone.mp3").getAbsolutePath());
        // Both songs are missing, so one full pass fails and exactly one more error is sent,
        // without looping forever.
        assertEquals(2, EventRecordingSession.errors.size());
    }

    @Test
    public void aCoverThatCannotBeFetchedIsTriedOnce() throws Exception {
        // a web song, its audio cached, whose cover address answers nothing
        File cached = new File(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a("http://127.0.0.1:1/song.mp3"));
        cached.getParentFile().mkdirs();
        OwnServerTestSupport.writeMp3(cached, 2);
        SongListStore.addSongList(new Data.SongList("Web", "", 0, "", 0));
        SongListStore.addSongsToList("Web", Arrays.asList(new Song(null, "Remote", "Singer", "Album", "http://127.0.0.1:1/song.mp3",
                "null", "http://127.0.0.1:1/cover.jpg", 2000L, cached.length(), "mp3")));
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", "Web");
        service.mediaSessionCallback.onCustomAction("NEW_PLAYLIST", extras);
        idle(100);
        // This counts threads started across the whole JVM during one real second. A loader that
        // kept restarting itself would push the count past 10.
        long started = ManagementFactory.getThreadMXBean().getTotalStartedThreadCount();
        Thread.sleep(1000);
        // the loader tried it once and does not start itself again and again
        assertTrue(ManagementFactory.getThreadMXBean().getTotalStartedThreadCount() - started < 10);
        idle(100);
        assertTrue("the song plays from the cache", service.player.isPlaying());
    }

    @Test
    public void remoteSongPlaysThroughTheCacheAndIsKept() throws Exception {
        HttpServer server = serve(second, 0);
        try {
            String url = url(server);
            playRemote(url);
            // This waits up to 100 rounds of 50 ms of real sleep plus 50 ms of looper time. The
            // sleep lets the download thread run, and the idle delivers its callbacks on the main
            // thread.
            for (int i = 0; i < 100 && !(service.player.isPlaying() && MusicService.cachePercent == 100); i++) {
                Thread.sleep(50);
                idle(50);
            }
            assertTrue(service.player.isPlaying());
            assertEquals(url, current());
            assertEquals(100, MusicService.cachePercent);
            // The downloaded file must stay under the cache folder's audio directory after
            // playback.
            File cached = new File(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url));
            assertTrue(cached.exists());
            boolean broadcast = false;
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // At least one CACHE_PROGRESS broadcast must have carried 100 in the "p" extra.
                broadcast |= intent.getAction().endsWith(".CACHE_PROGRESS") && intent.getIntExtra("p", 0) == 100;
            }
            assertTrue(broadcast);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void streamNotPlayableInTimeSendsPlayError() throws Exception {
        // The server holds its response for 1500 ms.
        HttpServer server = serve(second, 1500);
        try {
            // The load limit is a string preference, here 300. The 600 ms real sleep passes that
            // limit well before the server answers.
            AppPreferences.prefsEditor.putString("outOfLoadTime", "300").commit();
            playRemote(url(server));
            Thread.sleep(600);
            idle(10);
            assertEquals(1, EventRecordingSession.errors.size());
            // The timeout is reported as a PLAY_ERROR whose message contains "Load timeout", and
            // the session ends stopped.
            assertTrue(EventRecordingSession.errors.get(0).getString("ERR_MSG").contains("Load timeout"));
            assertEquals(PlaybackStateCompat.STATE_STOPPED, state().getState());
        } finally {
            server.stop(0);
        }
    }
}
