/*
 * Drives MainActivity joined to a real MusicService. setUp resets the session bridge, the
 * preferences, the song-list store and the static MainActivity.instance. It then writes two MP3
 * files of 2 and 3 seconds, binds the service and builds the screen. Tests act through the
 * screen's views, broadcasts, notification actions and custom session actions. They then check the
 * service's player, the session's playback state and the views. Time moves only through idle(),
 * which runs main-looper tasks one at a time up to a deadline, so delays and animations stay
 * repeatable.
 */
package com.valrerel.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.fragment.AccountFragment;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;
import com.valrerel.musicplayer.fragment.FoolFragment;
import com.valrerel.musicplayer.fragment.ModernPlayFragment;
import com.valrerel.musicplayer.fragment.SettingsPagesTest;
import com.valrerel.musicplayer.fragment.SongListFragment;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.services.WebService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

import app.playback.MpvPlayer;
import app.playback.SongListStore;
import listeners.PlaybackNotification;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen joined to MusicService as the app joins them: its media browser binds the
 * service, and the controller calls reach the session through SessionBridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Controls.class})
public class MainActivityTest {
    /** MpvPlayer.finalize clears the process-wide player state: the players of earlier tests are kept. */
    private static final List<Object> players = new ArrayList<>();
    // The bound MusicService, whose player.mediaUrl shows which file is loaded.
    private MusicService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    // Absolute paths of "Singer - First.mp3" (2 s) and "Singer - Second.mp3" (3 s) in the app's
    // files folder.
    private String first;
    private String second;

    @Before
    public void setUp() throws IOException {
        SessionBridge.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the flag makes init build the preferences again for this test's application.
        AppPreferences.initialized = false;
        AppPreferences.init(app);
        SongListStore.refresh();
        // Cleared so the new screen does not find the previous test's activity through the static
        // field.
        MainActivity.instance = null;
        File dir = app.getFilesDir();
        first = OwnServerTestSupport.writeMp3(new File(dir, "Singer - First.mp3"), 2).getAbsolutePath();
        second = OwnServerTestSupport.writeMp3(new File(dir, "Singer - Second.mp3"), 3).getAbsolutePath();
        // The service is bound before the screen is built, so the screen's media browser connects
        // to this instance.
        service = OwnServerTestSupport.bindMusicService(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
    }

    @After
    public void tearDown() {
        // Kept before the screen is destroyed, while MpvPlayer.instance still points at this
        // test's player.
        players.add(MpvPlayer.instance);
        controller.pause().stop().destroy();
    }

    /**
     * Runs the main looper's tasks up to the given time from now, one by one (with the screen's
     * animations running, idleFor was seen to move the clock seconds past its end).
     */
    private static void idle(long millis) {
        // Example: at uptime 1000 with millis 100, tasks due at or before 1100 run in order. The
        // clock is then moved to exactly 1100, even when no task was queued.
        long end = SystemClock.uptimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Duration next;
        // A zero Duration means no task is scheduled, which ends the loop as well.
        while (!(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
            looper.runOneTask();
        }
        // Running a task moves the clock only up to that task's time, which is no later than the
        // deadline, so the remaining step is the gap up to the deadline.
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    private MediaControllerCompat mediaController() {
        // The controller the screen's view model created, which reaches the session through the
        // SessionBridge shadows.
        return activity.viewModel.musicController.mediaController;
    }

    /** Plays the songs as a new queue, through the screen's controller. */
    private void play(String... paths) {
        ArrayList<Song> songs = new ArrayList<>();
        for (String path : paths) songs.add(new Song(path));
        // The store hands these songs to the service when it receives the custom action with the
        // "AddListTemp" title.
        SongListStore.pendingSongs = songs;
        playList("AddListTemp");
    }

    /** Plays the song list with this name ("AddListTemp": SongListStore.pendingSongs). */
    private void playList(String title) {
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", title);
        // Runs synchronously into the session callback. The idle that follows then delivers the
        // queue, metadata and state updates that the controllers post.
        mediaController().getTransportControls().sendCustomAction("NEW_PLAYLIST", extras);
        idle(100);
    }

    /** The list of a popup menu's window. */
    public static ListView menuList(View view) {
        // Depth-first search that returns the first ListView under the view, or null when there is
        // none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = menuList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private View row(int index) {
        return activity.queueListView.getChildAt(index);
    }

    private boolean marked(int index) {
        // A row counts as playing when its play-arrow icon is visible.
        return row(index).findViewById(R.id.playArrow).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagesFollowTheNavigationTheIntentAndBack() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The three pages are found by their fragment tags f0, f1 and f2, in that order.
        assertTrue(fragments.findFragmentByTag("f0") instanceof ClassicPlayFragment);
        assertTrue(fragments.findFragmentByTag("f1") instanceof SongListFragment);
        assertTrue(fragments.findFragmentByTag("f2") instanceof AccountFragment);

        activity.navigationBar.setSelectedItemId(R.id.navigation_playlist);
        idle(500);
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(2, false);
        idle(100);
        // Turning the pager to page 2 also selects the settings tab and records the page in the
        // view model.
        assertEquals(R.id.navigation_settings, activity.navigationBar.getSelectedItemId());
        assertEquals(2, activity.viewModel.currentPage);
        controller.newIntent(new Intent().putExtra("pageId", 1));
        idle(500);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(R.id.navigation_playlist, activity.navigationBar.getSelectedItemId());
        // A settingId extra does not change pages. It starts SettingsActivity with the same id.
        controller.newIntent(new Intent().putExtra("settingId", 3));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(3, settings.getIntExtra("settingId", 0));

        // back leaves the opened list first, then the screen
        SongListStore.addSongList(new Data.SongList("Road", "", 0, "", 0));
        activity.getSongListFragment().showSongList("Road");
        idle(100);
        // The first back closes the opened "Road" list and leaves the activity running. Only the
        // second back finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens the appearance settings page (个性化) and taps a row as it is drawn. */
    private void tapAppearanceRow(String key) {
        // Settings id 2 opens the appearance page, whose rows are found by preference key.
        SettingsActivity appearance = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(activity, SettingsActivity.class).putExtra("settingId", 2)).setup().get();
        SettingsPagesTest.row((PreferenceFragmentCompat) appearance.getSupportFragmentManager().findFragmentById(R.id.fragment_container), key).performClick();
    }

    @Test
    public void newAppearanceShowsTheModernPlayPage() {
        tapAppearanceRow("isNewAppearance");
        // The setting takes effect only on a new screen, so the old one is torn down and a new one
        // built.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("f0") instanceof ModernPlayFragment);
    }

    /** The screen after a re-creation: its pages, its queue and its now-playing bar, with the song kept in the given state. */
    private void assertScreenKeepsTheSong(MainActivity screen, String song, int state) {
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("f1") instanceof SongListFragment);
        screen.findViewById(R.id.queueButton).performClick();
        idle(100);
        // Two songs were queued, so the count reads "共2首" (2 songs in total), with one row each.
        assertEquals("共2首", screen.queueCountText.getText().toString());
        assertEquals(2, screen.queueListView.getChildCount());
        // The now-playing text begins with the title taken from the file name "Singer - Long.mp3".
        assertTrue(screen.songInfoText.getText().toString().startsWith("Long - "));
        assertEquals(state, screen.viewModel.musicController.mediaController.getPlaybackState().getState());
        assertEquals(song, service.player.mediaUrl);
    }

    @Test
    public void darkModeChoiceAndARotationBringTheScreenBackWithItsQueueAndSong() throws IOException {
        // A 60-second song, long enough that the pauses and re-creations below do not reach its
        // end.
        String song = OwnServerTestSupport.writeMp3(new File(activity.getFilesDir(), "Singer - Long.mp3"), 60).getAbsolutePath();
        play(song, second);
        // paused while the pages are drawn: the spinning cover would move the clock past the song's end
        activity.playButton.performClick();
        idle(100);
        tapAppearanceRow("darkModeType");
        idle(100);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("深色模式", choices.getItemAtPosition(1));
        // Row 1 is the dark-mode choice checked just above. Choosing it re-creates the screen, so
        // the controller then holds a new activity.
        choices.performItemClick(null, 1, 1);
        idle(100);
        assertNotSame(activity, controller.get());
        activity = controller.get();
        // The new screen's configuration must carry the night flag once the mode mask is applied.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertScreenKeepsTheSong(activity, song, PlaybackStateCompat.STATE_PAUSED);

        // the song goes on from the new screen, and a configuration change keeps it playing
        ShadowChoreographer.setPaused(true);
        activity.playButton.performClick();
        idle(100);
        // A configuration change re-creates the screen while the service keeps playing. The new
        // screen must then show the playing state.
        controller.recreate();
        idle(100);
        activity = controller.get();
        assertScreenKeepsTheSong(activity, song, PlaybackStateCompat.STATE_PLAYING);
    }

    private static Notification playbackNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback notification is looked up by its fixed id in the shadow notification
        // manager.
        return shadowOf(manager).getNotification(PlaybackNotification.NOTIFICATION_ID);
    }

    /**
     * Sends the notification's button as the system would, then hands the service the MEDIA_BUTTON
     * intent that MediaButtonReceiver starts it with.
     */
    private void press(String button) throws PendingIntent.CanceledException {
        Application app = RuntimeEnvironment.getApplication();
        for (Notification.Action action : playbackNotification().actions) {
            // Fires every action whose title matches the label, as a tap on that button would.
            if (button.contentEquals(action.title)) action.actionIntent.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Other services may have been started before. Started intents are taken in order until
        // the MEDIA_BUTTON one, and the test fails if none is left.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull(button + " started no service", started);
        } while (!Intent.ACTION_MEDIA_BUTTON.equals(started.getAction()));
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not deliver the start itself, so the intent goes to the bound service
        // with start id 1.
        service.onStartCommand(started, 0, 1);
        idle(100);
    }

    @Test
    public void notificationButtonsReachThePlayer() throws Exception {
        // the spinning cover would move the clock on while the broadcast is delivered
        ShadowChoreographer.setPaused(true);
        play(first, second);
        // The labels are 暂停 pause, 播放 play, 下一首 next and 上一首 previous.
        press("暂停");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, mediaController().getPlaybackState().getState());
        press("播放");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, mediaController().getPlaybackState().getState());
        press("下一首");
        assertEquals(second, service.player.mediaUrl);
        // The notification title follows the current song, with the title taken from the file
        // name.
        assertEquals("Second", playbackNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        press("上一首");
        assertEquals(first, service.player.mediaUrl);
        assertEquals("First", playbackNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void exitExtraStopsThePlayerAndWebOffStopsTheWebServer() {
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".WEB_OFF").setPackage(activity.getPackageName()));
        idle(10);
        // The WEB_OFF broadcast, limited to this package, must stop WebService.
        assertEquals(WebService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        controller.newIntent(new Intent().putExtra("exit", true));
        // An intent with exit set stops MusicService and finishes the screen in the same call.
        assertEquals(MusicService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void queueShowsBothSongsMarksThePlayingOneAndPlaysATappedOne() {
        play(first, second);
        activity.findViewById(R.id.queueButton).performClick();
        idle(100);
        assertEquals("共2首", activity.queueCountText.getText().toString());
        assertEquals(2, activity.queueListView.getChildCount());
        assertEquals("First", ((TextView) row(0).findViewById(R.id.item_title)).getText().toString());
        // The first queued song starts playing, so only row 0 shows the play arrow.
        assertTrue(marked(0));
        assertFalse(marked(1));

        row(1).findViewById(R.id.choose_songs).performClick();
        idle(100);
        assertEquals(second, service.player.mediaUrl);
        assertFalse(marked(0));
        assertTrue(marked(1));
        // Second was written as 3 seconds, so the duration reads "0:03".
        assertEquals("0:03", activity.durationText.getText().toString());

        // a long press on a row opens its menu and is taken, so the release plays nothing; the
        // menu of a local song offers no sharing, its "play" plays that song
        assertTrue(row(0).findViewById(R.id.choose_songs).performLongClick());
        idle(10);
        // The popup menu's list is found inside the content view of the latest popup window.
        ListView menu = menuList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        List<Integer> offered = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) offered.add(((MenuItem) menu.getItemAtPosition(i)).getItemId());
        assertFalse(offered.contains(R.id.item_menu_share));
        assertFalse(offered.contains(R.id.item_menu_add_to_playlist));
        int play = offered.indexOf(R.id.item_menu_play);
        // Clicking the "play" entry at its position, with a row view built by the adapter, plays
        // the long-pressed first song.
        menu.performItemClick(menu.getAdapter().getView(play, null, menu), play, play);
        idle(100);
        assertEquals(first, service.player.mediaUrl);
        assertTrue(marked(0));

        // the remove icon takes the second song out; the playing one stays marked
        row(1).findViewById(R.id.item_remove_this).performClick();
        idle(100);
        assertEquals("共1首", activity.queueCountText.getText().toString());
        assertEquals(1, activity.queueListView.getChildCount());
        assertTrue(marked(0));
    }

    @Test
    public void playingRowCountsRepeatedSongs() {
        // The first song is queued twice, so the path alone cannot tell its rows apart.
        play(first, first, second);
        activity.findViewById(R.id.queueButton).performClick();
        idle(100);
        row(2).findViewById(R.id.choose_songs).performClick();
        idle(100);
        // Tapping row 2 makes the playing index 2, counted by queue position with the repeated
        // first song included.
        assertEquals(2, activity.queueAdapter.indexOfPlayingItem());
        assertTrue(marked(2));
    }

    @Test
    public void emptyQueueShowsNoPlayingRow() {
        activity.findViewById(R.id.queueButton).performClick();
        // Pressing play with an empty queue must leave no rows and no button for removing missing
        // songs. The now-playing bar keeps its placeholder "歌曲名称 - 歌手" (song name - singer).
        activity.playButton.performClick();
        idle(100);
        assertEquals("共0首", activity.queueCountText.getText().toString());
        assertEquals(0, activity.queueListView.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.delete_not_found).getVisibility());
        assertEquals("歌曲名称 - 歌手", activity.songInfoText.getText().toString());
    }

    @Test
    public void playPauseSeekAndPlayOrderGoThroughTheSession() {
        // on the April-fool day (here: its debug switch) playing covers the pages, even with an empty library
        AppPreferences.prefsEditor.putBoolean("debugAprilFool", true).commit();
        play(second);
        // While playing, the play button shows the pause icon.
        assertEquals(R.drawable.round_pause_circle_outline_24, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.foolContainer) instanceof FoolFragment);
        assertTrue(activity.coverAnimator.isStarted());

        // 1500 ms on the seek bar. Releasing the touch seeks the player to 1500, and the position
        // text shows whole seconds, "0:01".
        activity.panelSeekBar.setProgress(1500);
        shadowOf(activity.panelSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.panelSeekBar);
        assertEquals("0:01", activity.positionText.getText().toString());
        assertEquals(1500, service.player.getCurrentPosition());

        idle(100);
        activity.playButton.performClick();
        idle(100);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, mediaController().getPlaybackState().getState());
        assertEquals(R.drawable.round_play_circle_outline_24, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
        // Pausing removes the April-fool page and stops the cover animation, while the position
        // stays at "0:01".
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.foolContainer));
        assertFalse(activity.coverAnimator.isStarted());
        assertEquals("0:01", activity.positionText.getText().toString());

        // the cache progress of the song shows on the mini progress bar
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".CACHE_PROGRESS").putExtra("p", 50).setPackage(activity.getPackageName()));
        idle(10);
        // 50 percent of the 3000 ms song gives 1500 as the secondary progress.
        assertEquals(1500, activity.miniProgressBar.getSecondaryProgress());

        int[] icons = {R.drawable.round_repeat_24, R.drawable.round_repeat_one_24, R.drawable.round_shuffle_24, R.drawable.round_low_priority_24};
        // Each click moves the "playOrder" preference on by one, modulo 4. Clicks 1 to 4 give "1",
        // "2", "3", "0", shown as repeat, repeat one, shuffle and the last icon.
        for (int order = 1; order <= 4; order++) {
            activity.playOrderButton.performClick();
            idle(100);
            assertEquals(String.valueOf(order % 4), AppPreferences.prefs.getString("playOrder", ""));
            assertEquals(icons[order - 1], shadowOf(activity.playOrderButton.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playErrorShowsTheDialogAndNotFoundSongsAreRemoved() {
        // A path in the same folder with no file behind it, so playback fails on it.
        String missing = new File(new File(first).getParent(), "Nobody - Missing.mp3").getAbsolutePath();
        play(missing, second);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(missing));
        // The negative button of the error dialog turns on skipping errors, so the rest of the
        // queue can play without further dialogs.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(AppPreferences.prefs.getBoolean("isSkipError", false));

        View deleteNotFound = activity.findViewById(R.id.delete_not_found);
        assertEquals(View.VISIBLE, deleteNotFound.getVisibility());
        // The button removes the missing song from the session queue and hides itself, leaving
        // only second.
        deleteNotFound.performClick();
        idle(100);
        assertEquals(1, mediaController().getQueue().size());
        assertEquals(second, mediaController().getQueue().get(0).getDescription().getMediaUri().toString());
        assertEquals(View.GONE, deleteNotFound.getVisibility());
    }

    @Test
    public void queueIsSavedAsANewList() {
        SongListStore.addSongList(new Data.SongList("Heard", "", 0, "", 0));
        // The saved list must keep this order, so second ends up at index 1.
        SongListStore.addSongsToList("Heard", Arrays.asList(new Song(first), new Song(second)));
        playList("Heard");
        activity.findViewById(R.id.saveQueueButton).performClick();
        ((EditText) DialogUtils.dialog.findViewById(R.id.songListName)).setText("Saved");
        // The name typed into the dialog becomes the new list's title. The song-list page then
        // opens that list.
        DialogUtils.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        ArrayList<Song> saved = SongListStore.getSongs("Saved");
        assertEquals(2, saved.size());
        assertEquals(second, saved.get(1).getSongPath());
        assertEquals("Saved", activity.getSongListFragment().listName);
    }
}
