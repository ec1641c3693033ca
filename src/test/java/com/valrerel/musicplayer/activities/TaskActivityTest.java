/*
 * Drives the upload task screen against a MusicServer started in a temporary folder. setUp signs a
 * member in, creates the server list Road and registers it in SongListStore as a SERVER list, then
 * puts a two-second WAV with a lyric file beside it into a local list. It also resets
 * UploadTaskManager's static queues, so each test starts with empty queues and one upload slot.
 * Each test then either starts an upload through BulkImportClick or stores a task as JSON in the
 * preferences before TaskActivity opens. It checks the server's copy of the song, the task's
 * fields and the row icon the activity's adapter draws.
 */
package com.valrerel.musicplayer.activities;

import static musicserver.OwnServerTestSupport.get;
import static musicserver.OwnServerTestSupport.signIn;
import static musicserver.OwnServerTestSupport.storeMember;
import static musicserver.OwnServerTestSupport.waitFor;
import static musicserver.OwnServerTestSupport.writeWav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.playback.SongListStore;

import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.ClassicPlayFragmentTest;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.BulkImportClick;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.UploadTaskManager;

import musicserver.MusicServer;

import org.junit.After;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Uploads to a server list and the task screen: a song file and its lyric go up with their
 * progress, the task ends completed with the server's song id, and the song is in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskActivityTest {
    /**
     * The folder holds both the server's data and the song files, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServer server;
    /**
     * The one list created on the server in setUp; uploaded() reads the server song id stored
     * first in its songs.
     */
    private MusicServer.SongList road;
    /**
     * The local song that every test uploads, built from the WAV's absolute path.
     */
    private Song song;

    @Before
    public void setUp() throws Exception {
        storeMember(RuntimeEnvironment.getApplication(), "tester");
        server = MusicServer.startIn(tmp.newFolder("server"));
        MusicServer.User tester = signIn(server, "tester");
        get(server.url() + "api/listop?op=create&token=" + tester.token + "&name=Road&summary=x");
        // The listop call above made the only list on this fresh server, so the first value of its
        // lists map is Road.
        road = server.lists.values().iterator().next();
        SongListStore.refresh();
        // The server list is stored as "Road" owned by tester, with a URL that carries Road's id
        // on the playlist endpoint.
        SongListStore.addSongList(new Data.SongList("Road", "tester", "x", Data.SongList.SERVER,
                server.url() + "api/playlist?id=" + road.id, 0));

        // The file name follows "artist - title": the tests expect the server to record artist
        // Singer, title Road Song and a duration of 2000 ms for this 2 s WAV.
        File wav = writeWav(new File(tmp.getRoot(), "Singer - Road Song.wav"), 2);
        // The lrc shares the song's base name, and the tests check that it reaches the server
        // along with the song.
        Files.write(new File(tmp.getRoot(), "Singer - Road Song.lrc").toPath(),
                "[00:00.00]on the road\n".getBytes(StandardCharsets.UTF_8));
        song = new Song(wav.getAbsolutePath());
        SongListStore.addSongList(new Data.SongList("Local", "", 0, "", 0));
        SongListStore.addSongsToList("Local", Arrays.asList(song));

        // UploadTaskManager keeps its queues in static fields that outlive a test, so each is
        // reset here, along with loaded and a single available slot.
        UploadTaskManager.loaded = false;
        UploadTaskManager.completedTasks = new ArrayList();
        UploadTaskManager.pausedTasks = new ArrayList<>();
        UploadTaskManager.uploadingTasks = new ArrayList<>();
        UploadTaskManager.allTasks.clear();
        UploadTaskManager.tasksByPath.clear();
        UploadTaskManager.listeners.clear();
        UploadTaskManager.availableSlots = 1;
    }

    @After
    public void tearDown() {
        // Runs after each test, passing or failing, so no server from one test is left running
        // into the next.
        server.stop();
    }

    /**
     * Returns the resource id the row's play-arrow image was created from, read through
     * Robolectric's drawable shadow, so it can be compared with the state icons.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.playArrow)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The server's record of the first song in Road, or null while nothing has been uploaded.
     */
    private MusicServer.Song uploaded() {
        return road.songs.isEmpty() ? null : server.songs.get(road.songs.get(0));
    }

    @Test
    public void songAddedToAServerListIsUploadedAndShownCompleted() {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The target list is written as name, ◎ and owner, and the finished row shows it after the
        // arrow.
        DialogUtils.currentListName = "Road ◎tester";
        new BulkImportClick(activity, new ArrayList<>(Arrays.asList(song.getSongPath()))).onClick(null, 0);
        // The upload runs off the test thread, so the test waits until the completed queue holds
        // exactly one task.
        waitFor("the finished upload", () -> UploadTaskManager.completedTasks.size() == 1);

        MusicServer.Song onServer = uploaded();
        assertNotNull(onServer);
        assertEquals("Road Song", onServer.title);
        assertEquals("Singer", onServer.artist);
        assertEquals(2000, onServer.duration);
        assertNotNull("the lyric went with it", onServer.lyric);
        Data.Task task = (Data.Task) UploadTaskManager.completedTasks.get(0);
        assertEquals(onServer.id, task.songid);
        assertEquals(100, task.progress);
        assertEquals(100, task.progress2);

        // The row is built straight from the adapter; its title reads server song id, title, arrow
        // and target list.
        assertEquals(1, activity.adapter.getCount());
        View row = activity.adapter.getView(0, null, activity.taskListView);
        assertEquals(R.drawable.round_check_24, icon(row));
        assertEquals(onServer.id + " Road Song -> Road ◎tester", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // Index 2 is the stored list that holds this completed task, and Remove completed empties
        // it along with the adapter.
        assertEquals(1, AppPreferences.getTaskList(2).size());

        activity.findViewById(R.id.buttonRemoveCompleted).performClick();
        assertEquals(0, activity.adapter.getCount());
        assertEquals(0, AppPreferences.getTaskList(2).size());
    }

    /** The upload of the song to "Road ◎tester" in the given states, kept in the task list under key. */
    private void storeTask(String key, int state, int state2, String brief) {
        String uploadUrl = server.url() + "api/upload?id=" + road.id + "&token=" + AppPreferences.getServerSettings().token;
        Data.Task task = new Data.Task(uploadUrl, "Road ◎tester", song);
        task.state = state;
        task.state2 = state2;
        task.brief = brief;
        // Tasks are kept as a Gson JSON array under the key, so the tests call this before
        // building the activity that shows them.
        AppPreferences.prefsEditor.putString(key, new Gson().toJson(Arrays.asList(task))).commit();
    }

    @Test
    public void aFailedUploadIsRetriedFromItsMessageAndTheWaitingRowShowsNoMessage() {
        // Stored among completed tasks but with state ERROR; its brief is the text the row shows
        // as the error message.
        storeTask("completedTaskList", Data.Task.ERROR, Data.Task.COMPLETED, "connection reset");
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // A layout pass is needed before the list view has child rows for getChildAt to return.
        ClassicPlayFragmentTest.layout(decor);
        TextView message = activity.taskListView.getChildAt(0).findViewById(R.id.errorMsg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("connection reset", message.getText().toString());

        // another upload holds the only slot: the retried task waits in the first row
        UploadTaskManager.availableSlots = 0;
        // The click retries the upload; with no free slot the task waits in the first row with the
        // clock icon and no message, while the second row still shows the error icon.
        message.performClick();
        ClassicPlayFragmentTest.layout(decor);
        View waiting = activity.taskListView.getChildAt(0);
        assertEquals(R.drawable.outline_watch_later_24, icon(waiting));
        assertEquals(View.GONE, waiting.findViewById(R.id.errorMsg).getVisibility());
        assertEquals(R.drawable.round_error_outline_24, icon(activity.taskListView.getChildAt(1)));
    }

    @Test
    public void pausedQueueKeptInThePreferencesGoesOnWithStartAll() {
        // The paused task is only in the preferences, so the activity must load it from there when
        // it opens.
        storeTask("pausedTaskList", Data.Task.PAUSED, Data.Task.PAUSED, "");

        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertEquals(1, activity.adapter.getCount());
        assertEquals(R.drawable.round_pause_24, icon(activity.adapter.getView(0, null, activity.taskListView)));
        // Nothing has been uploaded yet, because the paused task does not start on its own.
        assertTrue(road.songs.isEmpty());

        activity.findViewById(R.id.buttonStartAll).performClick();
        waitFor("the finished upload", () -> UploadTaskManager.completedTasks.size() == 1);
        assertNotNull(uploaded());
        assertNotNull(uploaded().lyric);
        assertEquals(R.drawable.round_check_24, icon(activity.adapter.getView(0, null, activity.taskListView)));
        // After the upload completes, the stored list at index 0 is empty.
        assertEquals(0, AppPreferences.getTaskList(0).size());
    }
}
