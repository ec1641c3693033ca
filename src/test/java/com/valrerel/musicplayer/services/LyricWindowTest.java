/*
 * Runs MusicService under Robolectric with the session bridge shadows. It plays a one-song list
 * built from a generated mp3 and its lrc, then checks the lyric services that the OPEN_LYRIC
 * broadcast or the tools settings start. Started services are not created here without help:
 * nextStart takes the start intent from the application's shadow, and startedService builds the
 * service and hands it that intent. Later actions such as LOCK_LYRIC reach the same controller
 * through the next recorded start. Time moves only when the test idles the main looper in 100 ms
 * steps, so lyric changes are awaited with idleUntil. After each test its MpvPlayer goes into a
 * static list, and any MainActivity it opened is destroyed.
 */
package com.valrerel.musicplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.SettingsActivity;
import com.valrerel.musicplayer.fragment.ClassicPlayFragmentTest;
import com.valrerel.musicplayer.fragment.SettingsPagesTest;
import com.valrerel.musicplayer.fragment.ToolsFragment;
import com.valrerel.musicplayer.utils.AppPreferences;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The floating lyric windows, opened as the tools settings open them (the OPEN_LYRIC broadcast to
 * MusicService's LyricWindowReceiver), with a song that has an lrc file played through the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Controls.class})
public class LyricWindowTest {
    /** Each test's MpvPlayer is kept from the garbage collector (its finalize clears the player). */
    private static final List<Object> players = new ArrayList<>();
    private Application app;
    private MusicService service;
    // Set only by openTools. keepPlayer destroys it after the test.
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws IOException {
        SessionBridge.reset();
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        AppPreferences.initialized = false;
        AppPreferences.init(app);
        SongListStore.refresh();
        // Overlays are allowed by default. One test denies them after play has started.
        allowOverlays(true);
        service = OwnServerTestSupport.bindMusicService(app);
        // The file name Singer - Song gives the artist and title through the file-name rule. The
        // lrc beside it shares the base name and has lines at 0.5 s, 2 s and 4 s.
        File song = OwnServerTestSupport.writeMp3(new File(app.getFilesDir(), "Singer - Song.mp3"), 8);
        Files.write(new File(app.getFilesDir(), "Singer - Song.lrc").toPath(),
                "[00:00.50]first\n[00:02.00]second\n[00:04.00]third\n".getBytes(StandardCharsets.UTF_8));
        // A list named Test that holds the one song. play queues it by this title.
        SongListStore.addSongList(new Data.SongList("Test", "", 0, "", 0));
        SongListStore.addSongsToList("Test", Arrays.asList(new Song(song.getAbsolutePath())));
    }

    /** Plays the list "Test" through the session. */
    private void play() {
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", "Test");
        // The NEW_PLAYLIST custom action with QueueTitle Test starts the list, and the 100 ms idle
        // lets the session handle it.
        service.mediaSession.getController().getTransportControls().sendCustomAction("NEW_PLAYLIST", extras);
        idle(100);
    }

    @After
    public void keepPlayer() {
        // The list is static, so the player outlives the test instance.
        players.add(MpvPlayer.instance);
        if (main != null) main.pause().stop().destroy();
    }

    private void allowOverlays(boolean allowed) {
        // MODE_ERRORED for SYSTEM_ALERT_WINDOW, set for this uid and package, is what makes
        // overlay checks fail.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean idleUntil(BooleanSupplier condition, long millis) {
        // Checks the condition, then idles 100 ms, until it holds or millis have passed. With 1500
        // there are at most 15 steps. The final check is returned for the caller to assert.
        for (long waited = 0; !condition.getAsBoolean() && waited < millis; waited += 100) idle(100);
        return condition.getAsBoolean();
    }

    private void broadcast(String action) {
        // Actions carry the package name as a prefix; OPEN_LYRIC becomes the package name, a dot,
        // then OPEN_LYRIC.
        app.sendBroadcast(new Intent(app.getPackageName() + "." + action));
        idle(100);
    }

    /** The next start of the given service (MusicService's own starts are passed over). */
    private Intent nextStart(Class<?> type) {
        Intent started;
        do {
            // Each call takes intents off the recorded queue, dropping those of other services. An
            // empty queue gives null, and any skipped starts are lost.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(type.getName()));
        return started;
    }

    /** Creates the service that the receiver started, as Android would, and hands it its start command. */
    private <T extends android.app.Service> ServiceController<T> startedService(Class<T> type) {
        Intent started = nextStart(type);
        // If no start was recorded, the test ends here.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Runs create, then onStartCommand with flags 0 and start id 1. Later starts on the same
        // controller use ids 2 and 3.
        ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
        idle(100);
        return controller;
    }

    @Test
    public void desktopLyricShowsThePlayingLineAndMovesOn() {
        play();
        broadcast("OPEN_LYRIC");
        // The broadcast alone turns the show-lyric preference on.
        assertTrue(AppPreferences.isShowLyric());
        LanriViaService window = startedService(LanriViaService.class).get();
        assertTrue(window.floatView.isAttachedToWindow());

        // style 0: the playing line and the next one take turns on the two lines
        assertTrue(idleUntil(() -> window.lyricLine1.getText().toString().equals("first"), 1500));
        assertEquals("second", window.lyricLine2.getText().toString());
        // The playing line is drawn in lyricColor.
        assertEquals(window.lyricColor(), window.lyricLine1.getCurrentTextColor());
        assertTrue(idleUntil(() -> window.lyricIndex == 1, 3000));
        assertEquals("third", window.lyricLine1.getText().toString());
        assertEquals("second", window.lyricLine2.getText().toString());
        assertEquals(window.lyricColor(), window.lyricLine2.getCurrentTextColor());
    }

    @Test
    public void anUntimedLineWiderThanTheWindowScrollsThrough() throws IOException {
        // an lrc without times: its one line lasts the whole song and is wider than the window
        String wide = String.join(" ", java.util.Collections.nCopies(100, "wide"));
        Files.write(new File(app.getFilesDir(), "Singer - Song.lrc").toPath(), (wide + "\n").getBytes(StandardCharsets.UTF_8));
        play();
        broadcast("OPEN_LYRIC");
        LanriViaService window = startedService(LanriViaService.class).get();
        assertTrue(idleUntil(() -> window.lyricLine1.getText().toString().equals(wide), 1500));
        // Gives the float view's children sizes, so that the line can be measured when it is drawn
        // again.
        ClassicPlayFragmentTest.layout(window.floatView);

        // a larger text draws the line again, measured this time
        window.floatView.findViewById(R.id.largerText).performClick();
        idle(100);
        // A scroller that has not finished means the wide line is moving across the window.
        assertFalse(window.lyricScroll1.scroller.isFinished());
    }

    @Test
    public void lockMakesTheWindowUntouchableAndTheTextSizeIsApplied() {
        play();
        broadcast("OPEN_LYRIC");
        ServiceController<LanriViaService> controller = startedService(LanriViaService.class);
        LanriViaService window = controller.get();

        // The broadcast leads to another start of the window service. That start is handed to the
        // same controller with start id 2.
        broadcast("LOCK_LYRIC");
        controller.withIntent(nextStart(LanriViaService.class)).startCommand(0, 2);
        assertTrue(AppPreferences.isDeskLyricLock());
        // When locked, the window's flags include FLAG_NOT_TOUCHABLE. Unlocking clears that bit.
        assertTrue((window.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        broadcast("UNLOCK_LYRIC");
        controller.withIntent(nextStart(LanriViaService.class)).startCommand(0, 3);
        assertFalse(AppPreferences.isDeskLyricLock());
        assertEquals(0, window.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        float size = window.lyricLine1.getTextSize();
        window.floatView.findViewById(R.id.largerText).performClick();
        // Starting from the default of 18, one larger-text step stores 20.
        assertEquals(20, AppPreferences.prefs.getInt("deskLyricTextSize", 18));
        assertTrue(window.lyricLine1.getTextSize() > size);
        // Both lines take the new size alike.
        assertEquals(window.lyricLine1.getTextSize(), window.lyricLine2.getTextSize(), 0f);
    }

    @Test
    public void bulletLyricAddsAFlyingLineAndBothStopWithPlayback() {
        play();
        // With useBulletLyric on, OPEN_LYRIC starts BulletLyricService.
        AppPreferences.prefsEditor.putBoolean("useBulletLyric", true).commit();
        broadcast("OPEN_LYRIC");
        BulletLyricService bullet = startedService(BulletLyricService.class).get();
        // The bullet service posts notification id 512 with two actions. The first sends
        // NORMAL_LYRIC.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(512);
        assertEquals(2, notification.actions.length);
        assertEquals(app.getPackageName() + ".NORMAL_LYRIC", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());

        assertTrue(idleUntil(() -> bullet.lyricContainer.getChildCount() > 0, 1500));
        assertEquals("first", ((TextView) bullet.lyricContainer.getChildAt(0)).getText().toString());
        // lastLyric reaches second once playback passes 2 s.
        assertTrue(idleUntil(() -> bullet.lastLyric.equals("second"), 3000));

        // Stopping through the session stops both lyric services. The loop below takes every
        // recorded stop.
        service.mediaSession.getController().getTransportControls().stop();
        idle(100);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, service.mediaSession.getController().getPlaybackState().getState());
        List<String> stopped = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(intent.getComponent().getClassName());
        assertTrue(stopped.contains(LanriViaService.class.getName()));
        assertTrue(stopped.contains(BulletLyricService.class.getName()));
    }

    /** The tools settings page, where the lyric switches are, opened over the main screen. */
    private ToolsFragment openTools() {
        // setup brings MainActivity to resumed. The wait covers the connection of its media
        // controller.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(idleUntil(() -> main.get().viewModel.musicController.mediaController != null, 2000));
        // settingId 3 opens the tools page in fragment_container.
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("settingId", 3);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle(100);
        return (ToolsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theToolsSwitchesOpenAndLockTheDesktopLyric() {
        play();
        ToolsFragment tools = openTools();
        tools.isShowLyricPref.performClick();
        idle(100);
        assertTrue(tools.isShowLyricPref.isChecked());
        ServiceController<LanriViaService> controller = startedService(LanriViaService.class);

        tools.deskLyricLockPref.performClick();
        idle(100);
        // The lock switch leads to a start of the window service carrying the LOCK_LYRIC action,
        // which the test hands to the running controller.
        Intent lock = nextStart(LanriViaService.class);
        assertEquals(app.getPackageName() + ".LOCK_LYRIC", lock.getAction());
        controller.withIntent(lock).startCommand(0, 2);
        assertTrue((controller.get().layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    /** The desktop lyric switched on from the tools page, as drawn, and the window service it starts. */
    private LanriViaService switchOnDesktopLyric() {
        // SettingsPagesTest.row finds the drawn row by its key, so the click goes through the list
        // item.
        SettingsPagesTest.row(openTools(), "isShowLyric").performClick();
        idle(100);
        LanriViaService window = startedService(LanriViaService.class).get();
        assertTrue(window.floatView.isAttachedToWindow());
        return window;
    }

    @Test
    public void switchedOnBeforeAnySongTheWindowWaitsForTheFirstLine() {
        LanriViaService window = switchOnDesktopLyric();
        idle(1000);
        // Before any song the window stays blank, even after a second.
        assertEquals("", window.lyricLine1.getText().toString());
        play();
        // Once play starts, the first line shows from 0.5 s.
        assertTrue(idleUntil(() -> window.lyricLine1.getText().toString().equals("first"), 1500));
    }

    @Test
    public void switchedOnMidSongTheWindowShowsThePlayingLineAtOnce() {
        play();
        idle(2500); // "second" plays from 2.0 s
        LanriViaService window = switchOnDesktopLyric();
        // The window reaches index 1 within a second, without waiting for the next line change.
        assertTrue(idleUntil(() -> window.lyricIndex == 1, 1000));
        assertEquals("second", window.lyricLine2.getText().toString());
        assertEquals(window.lyricColor(), window.lyricLine2.getCurrentTextColor());
    }

    @Test
    public void withoutTheOverlayPermissionNoWindowOpens() {
        play();
        // Overlays are denied after play and before the tools page opens.
        allowOverlays(false);
        ToolsFragment tools = openTools();
        tools.isShowLyricPref.performClick();
        idle(100);
        // The switch stays off and the floatPermission toast shows. A later OPEN_LYRIC broadcast
        // starts no window service either.
        assertFalse(tools.isShowLyricPref.isChecked());
        assertEquals(app.getString(R.string.floatPermission), ShadowToast.getTextOfLatestToast());
        broadcast("OPEN_LYRIC");
        assertNull(nextStart(LanriViaService.class));
        // a window service started some other way stops itself before it adds a window
        LanriViaService window = Robolectric.buildService(LanriViaService.class).create().get();
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertNull(window.floatView);
    }

    private int playbackState() {
        return service.mediaSession.getController().getPlaybackState().getState();
    }

    @Test
    public void theBarReachesThePlayerAndHidesItself() throws Exception {
        // A second song in the list gives next, previous and a two-row play list something to move
        // between.
        File second = OwnServerTestSupport.writeMp3(new File(app.getFilesDir(), "Singer - Other.mp3"), 8);
        SongListStore.addSongsToList("Test", Arrays.asList(new Song(second.getAbsolutePath())));
        play();
        broadcast("OPEN_LYRIC");
        LanriViaService window = startedService(LanriViaService.class).get();
        // The bar's buttons need the window's media controller, so the test waits for it first.
        assertTrue(idleUntil(() -> window.playbackManager.mediaController != null, 2000));
        View bar = window.floatView.findViewById(R.id.controlBar);

        // a tap on the lyric toggles the bar: the open window's bar goes, the next tap brings it back
        window.floatView.findViewById(R.id.lyricCover).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        window.floatView.findViewById(R.id.lyricCover).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        window.floatView.findViewById(R.id.playPause).performClick();
        idle(100);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState());
        window.floatView.findViewById(R.id.playPause).performClick();
        idle(100);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        window.floatView.findViewById(R.id.playNext).performClick();
        idle(100);
        // queueIndex counts from 0. Next moves to 1 and previous goes back to 0.
        assertEquals(1, service.mediaSessionCallback.queueIndex);
        window.floatView.findViewById(R.id.playPrevious).performClick();
        idle(100);
        assertEquals(0, service.mediaSessionCallback.queueIndex);

        // the small play list shows the queue; a tap on a row plays that song
        window.floatView.findViewById(R.id.playList).performClick();
        idle(100);
        assertEquals(View.VISIBLE, window.playListView.getVisibility());
        assertEquals(2, window.playListView.getChildCount());
        View row = window.playListView.getChildAt(1);
        // Row titles come from the file-name rule, so Singer - Other shows Other.
        assertEquals("Other", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.findViewById(R.id.choose_songs).performClick();
        idle(100);
        assertEquals(1, service.mediaSessionCallback.queueIndex);

        // 5 s after the last touch the bar hides itself (a real timer thread)
        long end = System.currentTimeMillis() + 8000;
        while (bar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, window.playListView.getVisibility());
    }

    @Test
    public void aSidewaysDragOnTheLyricSeeksByTheSecondsItShows() {
        play();
        broadcast("OPEN_LYRIC");
        LanriViaService window = startedService(LanriViaService.class).get();
        assertTrue(idleUntil(() -> window.playbackManager.mediaController != null, 2000));
        View cover = window.floatView.findViewById(R.id.lyricCover);
        TextView forward = window.floatView.findViewById(R.id.seekForward);

        ClassicPlayFragmentTest.touch(cover, MotionEvent.ACTION_DOWN, 10, 5);
        // A 30 px move to the right, from 10 to 40, shows the +3s hint.
        ClassicPlayFragmentTest.touch(cover, MotionEvent.ACTION_MOVE, 40, 5);
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertEquals("+3s", forward.getText().toString());
        long before = service.player.getCurrentPosition();
        ClassicPlayFragmentTest.touch(cover, MotionEvent.ACTION_UP, 40, 5);
        idle(100);
        assertEquals(View.GONE, forward.getVisibility());
        // On release the hint hides and the player moves on 3000 ms. Positions are compared in
        // whole seconds.
        assertEquals((before + 3000) / 1000, service.player.getCurrentPosition() / 1000);
    }

    /** Moves a settings slider as a drag does: the value while dragging, stored when let go. */
    private static void drag(SeekBar bar, int value) {
        bar.setProgress(value);
        // No touch takes place, so the listener is taken from the shadow and called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void theWindowSettingsAreStoredPerOrientationAndApplied() {
        play();
        broadcast("OPEN_LYRIC");
        ServiceController<LanriViaService> controller = startedService(LanriViaService.class);
        LanriViaService window = controller.get();
        broadcast("SETTING_LYRIC");
        // SETTING_LYRIC reaches the window through another start, id 2, which shows the settings
        // panel.
        controller.withIntent(nextStart(LanriViaService.class)).startCommand(0, 2);
        assertEquals(View.VISIBLE, window.floatView.findViewById(R.id.barSettingsPanel).getVisibility());

        drag(window.marginTopBar, 40);
        drag(window.maxWidthBar, 60);
        drag(window.offsetFirstBar, 20);
        drag(window.offsetSecondBar, 70);
        drag(window.opacityBar, 40);
        ConstraintLayout.LayoutParams first = (ConstraintLayout.LayoutParams) window.lyricScroll1.getLayoutParams();
        ConstraintLayout.LayoutParams second = (ConstraintLayout.LayoutParams) window.lyricScroll2.getLayoutParams();
        // A stored margin of 40 lays out as a top margin of 30.
        assertEquals(30, first.topMargin);
        assertTrue(window.floatView.getMeasuredWidth() > 0);
        // A max width of 60 is 60% of the measured window width. Offsets 20 and 70 become biases
        // of 0.2 and 0.7, and an opacity of 40 gives a background alpha of 0.5.
        assertEquals((int) (window.floatView.getMeasuredWidth() * 0.6f), first.matchConstraintMaxWidth);
        assertEquals(first.matchConstraintMaxWidth, second.matchConstraintMaxWidth);
        assertEquals(0.2f, first.horizontalBias, 0.001f);
        assertEquals(0.7f, second.horizontalBias, 0.001f);
        assertEquals(0.5f, window.lyricBackground.getAlpha(), 0.001f);
        assertEquals(40, AppPreferences.getLyricMarginTop(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(60, AppPreferences.getLyricMaxWidth(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(20, AppPreferences.getLyricOffsetFirst(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(70, AppPreferences.getLyricOffsetSecond(Configuration.ORIENTATION_PORTRAIT));
        // The stored opacity is 40, against a default of 80.
        assertEquals(40, AppPreferences.prefs.getInt("lyricOpacity", 80));

        window.floatView.findViewById(R.id.color_green).performClick();
        assertEquals(2, AppPreferences.prefs.getInt("deskLyricColorId", 1));
        assertEquals(0xFF4CAF50, window.lyricLine1.getCurrentTextColor());

        // turned to landscape, the window shows and stores the landscape values; portrait keeps its own
        RuntimeEnvironment.setQualifiers("+land");
        // The test hands the new configuration to the window itself.
        window.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(AppPreferences.getLyricMarginTop(Configuration.ORIENTATION_LANDSCAPE), window.marginTopBar.getProgress());
        // With nothing stored for landscape, the margin is 0 and the bias is the centre, 0.5.
        assertEquals(0, ((ConstraintLayout.LayoutParams) window.lyricScroll1.getLayoutParams()).topMargin);
        assertEquals(0.5f, ((ConstraintLayout.LayoutParams) window.lyricScroll1.getLayoutParams()).horizontalBias, 0.001f);
        drag(window.marginTopBar, 25);
        drag(window.offsetFirstBar, 80);
        assertEquals(25, AppPreferences.getLyricMarginTop(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(80, AppPreferences.getLyricOffsetFirst(Configuration.ORIENTATION_LANDSCAPE));
        // The portrait values 40 and 20 are untouched by the landscape drags.
        assertEquals(40, AppPreferences.getLyricMarginTop(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(20, AppPreferences.getLyricOffsetFirst(Configuration.ORIENTATION_PORTRAIT));
    }
}
