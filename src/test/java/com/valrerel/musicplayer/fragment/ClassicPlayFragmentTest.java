/*
 * Plays short silent MP3s through the main screen's media controller and the bound MusicService
 * under Robolectric, and checks the classic play page. The tests cover lyrics following the
 * position, seeking to a dragged lyric line, the no-lyric state with the page's controls, and the
 * more menu. Time passes only when a test idles the main looper, mostly in 100 ms steps, so
 * positions and lyric lines are checked against a clock the test controls. setUp resets the
 * session shadows, the preferences, the song store and MainActivity's static instance, and
 * tearDown destroys any activity openAndPlay built. TaskActivityTest and ModernPlayFragmentTest
 * reuse the song, idle, layout, touch and openAndPlay helpers.
 */
package com.valrerel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.LyricState;

import app.playback.MpvPlayer;
import app.playback.SongListStore;
import musicserver.OwnServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The classic play page (page 0 of the main screen) with a song played through the main screen's
 * media controller and MusicService. The Choreographer is paused so that the cover spin does not
 * move the clock on by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Controls.class})
public class ClassicPlayFragmentTest {
    /** Each test's MpvPlayer is kept from the garbage collector (its finalize clears the player). */
    private static final List<Object> players = new ArrayList<>();
    // Set by openAndPlay to the service bound to the application.
    MusicService service;
    // Null until openAndPlay runs; tearDown destroys the activity only when this is set, so a test
    // that destroys it itself clears it.
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Clears the session shadows' state left by any earlier test.
        SessionBridge.reset();
        ShadowChoreographer.setPaused(true);
        // Clearing the flag makes init run again on this test's application.
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        SongListStore.refresh();
        // Drops a MainActivity that an earlier test would otherwise leave in the static field.
        MainActivity.instance = null;
    }

    @After
    public void tearDown() {
        // The list is never cleared, so each test's player, or null if none was made, stays
        // reachable until the run ends.
        players.add(MpvPlayer.instance);
        if (controller != null) controller.pause().stop().destroy();
    }

    // Runs the main looper's tasks due within the next millis, moving Robolectric's clock on by
    // that amount; this is how playback and the lyric timers advance here.
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A silent MP3 "Singer - name.mp3" of the given length, with the given lrc beside it (if any). */
    static String song(String name, int seconds, String lrc) throws IOException {
        // The lrc gets the same base name as the MP3 in the app's files folder, which is how the
        // page finds the lyric beside the song.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File song = OwnServerTestSupport.writeMp3(new File(dir, "Singer - " + name + ".mp3"), seconds);
        if (lrc != null) {
            Files.write(new File(dir, "Singer - " + name + ".lrc").toPath(), lrc.getBytes(StandardCharsets.UTF_8));
        }
        return song.getAbsolutePath();
    }

    /** Opens the main screen bound to MusicService and plays the songs as the list "Test". */
    void openAndPlay(String... paths) {
        service = OwnServerTestSupport.bindMusicService(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the media controller in up to 20 idles of 100 ms (2 s in all) and goes on even
        // if it is still null, in which case the call below fails.
        for (int i = 0; i < 20 && controller.get().viewModel.musicController.mediaController == null; i++) idle(100);
        ArrayList<Song> songs = new ArrayList<>();
        for (String path : paths) songs.add(new Song(path));
        // The songs are stored as list "Test", then the custom action NEW_PLAYLIST with QueueTitle
        // "Test" hands that list to the service.
        SongListStore.addSongList(new Data.SongList("Test", "", 0, "", 0));
        SongListStore.addSongsToList("Test", songs);
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", "Test");
        controller.get().viewModel.musicController.mediaController.getTransportControls().sendCustomAction("NEW_PLAYLIST", extras);
        // One 100 ms idle lets the service take up the new queue before the test looks at the
        // page.
        idle(100);
    }

    /** A layout pass of the main screen (the paused Choreographer draws no frames by itself). */
    void layout() {
        layout(controller.get().getWindow().getDecorView());
    }

    /** A layout pass of a window at its size, as the next frame would make. */
    public static void layout(View decor) {
        // EXACTLY specs at the current width and height keep the window at its size, and the pass
        // creates the list rows that tests find with getChildAt.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, at x, y with meta state 0; the event is recycled
        // after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Moves the clock on in steps of 100 ms until the condition holds (at most the given time). */
    static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) {
        // The condition is checked before each idle, so one already true costs no time; with
        // millis 3000 it idles at most 30 times, then returns the last check for the caller to
        // assert.
        for (long waited = 0; !condition.getAsBoolean() && waited < millis; waited += 100) idle(100);
        return condition.getAsBoolean();
    }

    long position() {
        // The position comes from the playback state the controller reports.
        return controller.get().viewModel.musicController.mediaController.getPlaybackState().getPosition();
    }

    @Test
    public void lyricsBesideTheSongFollowPlayback() throws IOException {
        openAndPlay(song("Song", 8, "[00:00.50]first\n[00:02.00]second\n[00:04.00]third\n"));
        ClassicPlayFragment page = controller.get().getPlayFragment();

        assertEquals("Song", page.songTitleView.getText().toString());
        assertEquals(3, page.lyricAdapter.getCount());
        assertTrue(idleUntil(() -> page.currentLineIndex == 0, 1000));
        assertTrue(idleUntil(() -> page.currentLineIndex == 1, 3000));
        long position = position();
        assertTrue(String.valueOf(position), position >= 2000 && position < 2500);
        assertTrue(page.selectedLines.get(1));
        assertFalse(page.selectedLines.get(0));
    }

    @Test
    public void playThisLineSeeksToTheDraggedLine() throws IOException {
        StringBuilder lrc = new StringBuilder();
        // Eight lines, line i at (i + 1) s, from 00:01.00 to 00:08.00; with single-digit seconds
        // the "[00:0" prefix stays valid.
        for (int i = 0; i < 8; i++) lrc.append("[00:0").append(i + 1).append(".00]line ").append(i).append('\n');
        openAndPlay(song("Lines", 12, lrc.toString()));
        ClassicPlayFragment page = controller.get().getPlayFragment();
        // A tap on the cover shows the lyric list; the half-second idle and the layout pass give
        // it a size before the drag.
        page.albumImageView.performClick();
        idle(500);
        layout();
        View list = page.lyricList;

        float middle = list.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 100, middle);
        // The finger moves up 200 px in ten steps of 20 px from the list's middle, scrolling the
        // list and bringing up the skip-to bar.
        for (int step = 1; step <= 10; step++) touch(list, MotionEvent.ACTION_MOVE, 100, middle - step * 20);
        touch(list, MotionEvent.ACTION_UP, 100, middle - 200);
        idle(100);
        assertTrue(page.lyricReady);
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.lyricSkipToLayout).getVisibility());
        int line = page.currentLyric.position;
        assertTrue(line > 0);
        assertEquals(page.lyricProvider.startTime.get(line), ((TextView) page.rootView.findViewById(R.id.thisLineTime)).getText().toString());

        page.rootView.findViewById(R.id.playThisLine).performClick();
        idle(100);
        assertTrue(page.autoScroll);
        long position = position();
        assertTrue(String.valueOf(position), position >= (line + 1) * 1000L && position < (line + 1) * 1000L + 300);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.get().viewModel.musicController.mediaController.getPlaybackState().getState());
    }

    @Test
    public void aSongWithoutLyricShowsTheNoLyricLineAndThePageControlsWork() throws Exception {
        openAndPlay(song("Quiet", 3, null));
        ClassicPlayFragment page = controller.get().getPlayFragment();
        // With no lrc beside the song, the provider is left in ERROR and the adapter holds a
        // single placeholder line.
        assertEquals(LyricState.ERROR, page.lyricProvider.state);
        assertEquals(1, page.lyricAdapter.getCount());
        assertEquals("暂无歌词", page.lyricAdapter.getItem(0));

        // a tap on the cover shows the lyrics, a second one the cover again
        page.albumImageView.performClick();
        assertEquals(View.VISIBLE, page.songLyricLayout.getVisibility());
        assertEquals(View.INVISIBLE, page.albumImageView.getVisibility());
        // drawn with its blank padding above and below the one line
        controller.get().switchPage(0);
        layout();
        assertEquals(3, page.lyricList.getChildCount());
        assertNotSame(page.lyricList.getChildAt(0), page.lyricList.getChildAt(2));
        assertEquals("暂无歌词", ((TextView) page.lyricList.getChildAt(1).findViewById(R.id.item_lyric_text)).getText().toString());
        page.albumImageView.performClick();
        assertEquals(View.INVISIBLE, page.songLyricLayout.getVisibility());
        assertEquals(View.VISIBLE, page.albumImageView.getVisibility());

        // lyric colour and size are kept in the preferences
        page.rootView.findViewById(R.id.color_red).performClick();
        page.rootView.findViewById(R.id.largerText).performClick();
        // The red swatch stores colour id 0 and the larger-text button stores 17, and the adapter
        // takes both on at once, red as its highlightColor.
        assertEquals(0, AppPreferences.prefs.getInt("lyricColorId", 1));
        assertEquals(17, AppPreferences.prefs.getInt("lyricTextSize", 16));
        assertEquals(0xFFF44336, page.lyricAdapter.highlightColor);
        assertEquals(17, page.lyricAdapter.textSize);

        // a long press on the title copies "title - artist"
        page.songTitleView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Quiet - " + page.songArtistView.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the screen is closed while the lyric waits half a second to be centred again
        page.restartScrollThread();
        DelayedMessageThread centring = page.updateThread;
        controller.pause().stop().destroy();
        controller = null;
        // join returns only once the thread ends, so the test would hang if destroy left it
        // running; running must be false afterwards.
        centring.join();
        assertFalse(centring.running);
    }

    @Test
    public void theMoreMenuRunsEachItemOnTheSongPlaying() throws IOException {
        String url = "http://127.0.0.1:1/web.mp3";
        // The cache file is written before openAndPlay, so the web song has a cached copy from the
        // start; the clean-cache item later deletes it.
        File cached = new File(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url));
        cached.getParentFile().mkdirs();
        OwnServerTestSupport.writeMp3(cached, 4);
        openAndPlay(url);
        // A second list to add the song to, created after playback has started.
        SongListStore.addSongList(new Data.SongList("Other", "", 0, "", 0));
        ClassicPlayFragment page = controller.get().getPlayFragment();
        // the page's menu: a cached web song keeps all five items
        PopupMenu popup = new PopupMenu(controller.get(), page.moreButton);
        // The test inflates the menu into its own PopupMenu and passes its items straight to the
        // page's listener, without showing the popup.
        popup.getMenuInflater().inflate(R.menu.home_info_menu, popup.getMenu());
        ClassicMenuItemClickListener listener = new ClassicMenuItemClickListener(page);

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_add_to_list));
        AlertDialog lists = (AlertDialog) ShadowDialog.getLatestDialog();
        int other = SongListStore.getListNames().indexOf("Other");
        // Checks the row for Other in the dialog's list and then confirms; the song arrives in
        // that list within 3 s of idling.
        lists.getListView().performItemClick(null, other, other);
        lists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> SongListStore.getSongs("Other").size() == 1, 3000));
        assertEquals(url, SongListStore.getSongs("Other").get(0).getSongPath());

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_edit));
        // The edit dialog's root view is reached through its confirm button.
        View editor = DialogUtils.dialog.findViewById(R.id.songEditConfirm).getRootView();
        ((TextView) editor.findViewById(R.id.songEditTitle)).setText("Edited");
        editor.findViewById(R.id.songEditConfirm).performClick();
        idle(100);
        assertEquals("Edited", SongListStore.findSongByPath(url).getSongTitle());
        assertEquals(2, controller.get().viewModel.musicController.mediaController.getQueue().size());

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_moreInfo));
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The info message ends with the song's path, which here is the URL.
        assertTrue(info, info.endsWith(url));

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_share));
        // Confirming the share dialog copies text to the clipboard that starts with "BMWS:" and
        // contains the URL.
        DialogUtils.actionDialog.findViewById(R.id.qrConfirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String shared = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shared, shared.startsWith("BMWS:") && shared.contains(url));

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_clean_cache));
        // Clean cache deletes the cached file, and the song's type tag then shows the earth icon.
        assertFalse(cached.exists());
        assertEquals(R.drawable.round_earth_24, shadowOf(page.songTypeTag.getDrawable()).getCreatedFromResId());
    }
}
