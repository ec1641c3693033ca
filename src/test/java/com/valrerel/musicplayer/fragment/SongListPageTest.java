/*
 * Robolectric tests that drive the song-list page of the main screen the way a user would, and
 * check the result in three places: the fragment's adapters and mode flags, the lists kept by
 * SongListStore, and the queue of the bound MusicService's mediaSessionCallback. setUp resets the
 * shared static state (SessionBridge, AppPreferences, SongListStore), binds the service, then
 * builds MainActivity, switches it to page 1 and takes its SongListFragment. Each test seeds
 * SongListStore and calls refreshSongLists before using the page. It then clicks views, calls menu
 * listeners directly with a RoboMenuItem, and answers dialogs and started activities. After each
 * action the helpers idle the main looper so posted work has run before asserting, and background
 * work such as folder scans is awaited with waitFor.
 */
package com.valrerel.musicplayer.fragment;

import static musicserver.OwnServerTestSupport.bindMusicService;
import static musicserver.OwnServerTestSupport.waitFor;
import static musicserver.OwnServerTestSupport.writeMp3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.playback.SongListStore;
import app.playback.SongListStoreTest;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.ScanOptions;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.MainActivityTest;
import com.valrerel.musicplayer.activities.SettingsActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The jobs of the song-list page (MainActivity's page 1) as the app joins them: the main screen is
 * opened with MusicService bound, and the page's views, menus and dialogs are used; what the page
 * sends to the media session reaches the service through SessionBridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Controls.class})
public class SongListPageTest {
    // Gives each test fresh files, such as real mp3s and a cache folder, that are removed after
    // it; folders that must be picked as storage trees are made under external storage instead.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Kept so a test can pause, stop and destroy the screen and then build it again.
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    // Must be fetched again from the activity whenever the activity is rebuilt.
    private SongListFragment fragment;
    // Bound before the activity is built, so that what the page sends through the media session
    // ends in this service's queue.
    private MusicService service;

    @Before
    public void setUp() {
        // The static session shadows are reset first, before anything binds to them.
        SessionBridge.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The flag is cleared before init, so that init runs against this test's fresh
        // Application.
        AppPreferences.initialized = false;
        AppPreferences.init(app);
        // With the audio permission granted, the page's add-songs path goes past its permission
        // check; the refusal test later denies it again to reach the permission message.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The store is refreshed before the activity is built, so the page starts from the store
        // as it stands for this test.
        SongListStore.refresh();
        service = bindMusicService(app);
        // setup() runs the activity through create, start and resume, so the page exists before
        // switchPage is called.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        activity.switchPage(1);
        // The page switch posts work; idling before getSongListFragment lets it run, so the
        // fragment is there to fetch.
        idle();
        fragment = activity.getSongListFragment();
    }

    /** Runs what is due; the clock stays, so a playing song's cover spin does not run for long. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Only finds views inside the fragment's own layout; buttons of dialogs are reached
        // through DialogUtils or latestDialog instead.
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private static Song song(String path, String title, String artist) {
        // Only the path, title and artist vary, so the tests tell songs apart by these three; all
        // other fields are the same for every song.
        return new Song(null, title, artist, "Album", path, "null", "null", 180000L, 3000000L, "mp3");
    }

    /** Taps the card of the overview's row at position, as the list view would show it. */
    private void openRow(int position) {
        // getView with a null convertView builds and binds a new row, so its click listener fires
        // without the ListView being laid out.
        fragment.listKindAdapter.getView(position, null, fragment.listView).findViewById(R.id.songlistCard).performClick();
        idle();
    }

    private View songRow(int position) {
        // Builds a fresh bound row of the opened list in the same way, for tapping its song card.
        return fragment.songListView.getAdapter().getView(position, null, fragment.songListView);
    }

    private List<String> shownTitles() {
        // Reads the adapter's items rather than drawn views, so the result follows sorting and
        // search in the order the adapter gives.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.songListView.getAdapter().getCount(); i++) {
            titles.add(((Song) fragment.songListView.getAdapter().getItem(i)).getSongTitle());
        }
        return titles;
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Expects something to have been copied: with no primary clip the call chain throws and
        // the test fails.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Casts to the androidx AlertDialog; a latest dialog of another class would throw
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The device's folder picker: a tree of the primary storage, from its documents provider. */
    private void pickFolder(File folder) {
        pickFolder(activity, folder);
    }

    private static void pickFolder(Activity activity, File folder) {
        // The package manager is given a provider that answers
        // DocumentsContract.PROVIDER_INTERFACE under the external-storage authority, so the tree
        // URI returned below names a known documents provider.
        ComponentName provider = new ComponentName("com.android.externalstorage", "ExternalStorageProvider");
        shadowOf(activity.getPackageManager()).addProviderIfNotPresent(provider).authority = "com.android.externalstorage.documents";
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(provider,
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Takes the picker request the page started; this helper has to be called after the page
        // launched its folder picker, or there is no request to answer.
        Intent request = shadowOf(activity).getNextStartedActivity();
        File storage = Environment.getExternalStorageDirectory();
        // The document id is "primary:" plus the folder's path relative to external storage; for
        // example the folder <storage>/Music gives "primary:Music". The folder must therefore lie
        // inside external storage.
        String documentId = "primary:" + storage.toPath().relativize(folder.toPath());
        // Answers the picker with RESULT_OK and the tree URI, as if the user had chosen the
        // folder.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentId)));
        idle();
    }

    private File musicFolder(String name, String... files) throws Exception {
        // Made under external storage so pickFolder can name it with a "primary:" id; with no file
        // names the folder stays empty, as the backup test needs.
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        for (String file : files) {
            writeMp3(new File(folder, file), 1);
        }
        return folder;
    }

    private void newList(String name) {
        // Opens the new-list dialog and confirms a name without touching the kind tabs, so the
        // list takes the dialog's default kind.
        click(R.id.addNewList);
        ((EditText) DialogUtils.dialog.findViewById(R.id.songListName)).setText(name);
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void overviewFiltersByKindRemembersTheTabAndOpensAListAndGoesBack() {
        // The third constructor argument is the kind that getKind returns: 0 for Mix here and 1
        // for the folder list Disk.
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongList(new Data.SongList("Disk", "", 1, "/sdcard/Music", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy")));
        fragment.refreshSongLists();
        // With one normal and one folder list present, the sort card offers the folder filter and
        // hides the server filter.
        assertEquals(View.VISIBLE, fragment.sortCard.findViewById(R.id.folder).getVisibility());
        assertEquals(View.GONE, fragment.sortCard.findViewById(R.id.server).getVisibility());

        // The folder filter hides the card of row 0 (Mix) but keeps the row itself, so positions
        // do not shift.
        click(R.id.folder);
        assertEquals(View.GONE, fragment.listKindAdapter.getView(0, null, fragment.listView).findViewById(R.id.songlistCard).getVisibility());
        assertEquals(View.VISIBLE, fragment.listKindAdapter.getView(1, null, fragment.listView).findViewById(R.id.songlistCard).getVisibility());
        // Destroying and rebuilding the screen shows the chosen filter (kind 1) is kept outside
        // the activity.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        activity.switchPage(1);
        idle();
        fragment = activity.getSongListFragment();
        assertEquals(1, fragment.listKindAdapter.kindFilter);

        // Row 0 is still Mix even though its card is hidden by the filter, so opening it loads
        // Mix.
        openRow(0);
        assertEquals("Mix", fragment.listName);
        assertEquals(Arrays.asList("Alpha"), shownTitles());
        assertEquals(View.VISIBLE, fragment.songListView.getVisibility());
        // Back closes the opened list: listLoaded turns false and the overview shows again.
        activity.onBackPressed();
        idle();
        assertFalse(fragment.listLoaded);
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
    }

    @Test
    public void newListFilledFromAFolderShowsItsSongs() throws Exception {
        File folder = musicFolder("Music", "Singer - One.mp3", "Band - Two.mp3");
        // A list made through the dialog is an ordinary list, which may take songs from a folder.
        newList("Road");
        assertEquals(Arrays.asList("Road"), SongListStore.getListNames());
        openRow(0);
        // addFolder starts the folder picker that pickFolder then answers.
        click(R.id.addFolder);
        pickFolder(folder);
        // The scan runs in the background, so the test waits until both songs are shown before
        // checking the store.
        waitFor("the scanned songs", () -> fragment.songs.size() == 2);
        assertEquals(2, SongListStore.getSongs("Road").size());
    }

    @Test
    public void folderListIsScannedAndRescanned() throws Exception {
        File folder = musicFolder("Songs", "Singer - One.mp3");
        click(R.id.addNewList);
        ((EditText) DialogUtils.dialog.findViewById(R.id.songListName)).setText("Disk");
        // Choosing the folder tab makes the confirm button start the folder picker itself, with no
        // addFolder step.
        DialogUtils.dialog.findViewById(R.id.tabFolder).performClick();
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pickFolder(folder);
        // After the scan the new list is opened on its own, so listName is already Disk.
        waitFor("the scanned folder", () -> fragment.songs.size() == 1);
        assertEquals(1, SongListStore.songListMap.get("Disk").getKind());
        assertEquals("Disk", fragment.listName);

        // A file added after the first scan is only seen once refresh_list rescans the folder,
        // taking the count from 1 to 2.
        writeMp3(new File(folder, "Band - Two.mp3"), 1);
        click(R.id.refresh_list);
        waitFor("the rescanned folder", () -> fragment.songs.size() == 2);
    }

    @Test
    public void allDeviceMusicIsAddedAfterTheConfirmation() throws Exception {
        File folder = musicFolder("DCIM", "one.mp3", "two.flac");
        // The SongListStoreTest.DeviceMusic provider is registered under the "media" authority and
        // pointed at this folder, so the add-all action reads its songs from there.
        SongListStoreTest.DeviceMusic.folder = folder.getAbsolutePath();
        Robolectric.setupContentProvider(SongListStoreTest.DeviceMusic.class, "media");
        SongListStore.addSongList(new Data.SongList("All", "", 0, "", 0));
        fragment.refreshSongLists();
        openRow(0);
        click(R.id.addSongs);
        // addSongs first asks for confirmation; the songs are only added after the positive
        // button, and the adding runs in the background.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the device music", () -> fragment.songs.size() == 2);
    }

    @Test
    public void oneSongIsAddedByHand() {
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        fragment.refreshSongLists();
        openRow(0);
        // A long click on addSongs opens the editor for a single song instead of adding the
        // device's music.
        fragment.getView().findViewById(R.id.addSongs).performLongClick();
        ((EditText) DialogUtils.dialog.findViewById(R.id.songEditPath)).setText("/sdcard/hand.mp3");
        ((EditText) DialogUtils.dialog.findViewById(R.id.songEditTitle)).setText("By Hand");
        DialogUtils.dialog.findViewById(R.id.songEditConfirm).performClick();
        idle();
        // The typed path and title are both shown on the page and stored in the list.
        assertEquals(Arrays.asList("By Hand"), shownTitles());
        assertEquals("/sdcard/hand.mp3", SongListStore.getSongs("Mix").get(0).getSongPath());
    }

    @Test
    public void aListIsPlayedAndAnotherQueued() {
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongList(new Data.SongList("More", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy"), song("/sdcard/b.mp3", "Beta", "Bob")));
        SongListStore.addSongsToList("More", Arrays.asList(song("/sdcard/c.mp3", "Gamma", "Cid")));
        fragment.refreshSongLists();
        openRow(0);
        // Playing the opened list puts both of Mix's songs into the service queue.
        click(R.id.playThisList);
        assertEquals(2, service.mediaSessionCallback.queue.size());
        // The list menu at position 1 (More) appends its one song, so the queue grows from 2 to 3
        // and the new entry sits at index 2, after Mix's songs.
        new SongListMenuItemListener(fragment.listSelectListener, 1).onMenuItemClick(new RoboMenuItem(R.id.item_menu_add_to_playlist));
        idle();
        assertEquals(3, service.mediaSessionCallback.queue.size());
        // parseTrackUri turns the queue entry's media URI back into the song's path for the
        // comparison.
        assertEquals("/sdcard/c.mp3", SongListStore.parseTrackUri(service.mediaSessionCallback.queue.get(2).getDescription().getMediaUri().toString()));
    }

    @Test
    public void songsAreSortedByTitleBothWaysAndSearched() {
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/b.mp3", "Beta", "Zed [Live]"), song("/sdcard/a.mp3", "Alpha", "Amy"),
                song("/sdcard/c.mp3", "Gamma", "Bob")));
        fragment.refreshSongLists();
        openRow(0);
        // The sort listener is called directly with the item id, without opening its popup menu.
        new SortMenuItemListener(fragment).onMenuItemClick(new RoboMenuItem(R.id.sort_title_up));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), shownTitles());
        new SortMenuItemListener(fragment).onMenuItemClick(new RoboMenuItem(R.id.sort_title_down));
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), shownTitles());

        // The first click opens the search box; later clicks run the search on the text in the
        // box.
        click(R.id.search_list);
        // Lower-case "amy" finds the song whose artist is "Amy", so the search ignores case and
        // covers the artist as well as the title.
        fragment.searchEditText.setText("amy");
        click(R.id.search_list);
        assertEquals(Arrays.asList("Alpha"), shownTitles());
        // no regular expression: the text is searched for as it stands
        fragment.searchEditText.setText("[live");
        click(R.id.search_list);
        assertEquals(Arrays.asList("Beta"), shownTitles());
    }

    private static void menu(PopupMenu.OnMenuItemClickListener listener, int item) {
        // Feeds one item id to a menu listener directly; the RoboMenuItem carries only that id.
        listener.onMenuItemClick(new RoboMenuItem(item));
    }

    @Test
    public void listMenuRenamesMovesAndDeletesLists() {
        for (String name : Arrays.asList("A", "B", "C")) {
            SongListStore.addSongList(new Data.SongList(name, "", 0, "", 0));
        }
        SongListStore.addSongsToList("B", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy")));
        fragment.refreshSongLists();
        // The list menu at position 1 edits B; the rename keeps its place among the lists and its
        // one song.
        menu(new SongListMenuItemListener(fragment.listSelectListener, 1), R.id.item_menu_edit);
        ((EditText) DialogUtils.dialog.findViewById(R.id.songListName)).setText("Bee");
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("A", "Bee", "C"), SongListStore.getListNames());
        assertEquals(1, SongListStore.getSongs("Bee").size());
        menu(new SongListMenuItemListener(fragment.listSelectListener, 1), R.id.item_menu_moreInfo);
        // The info dialog shows the totalCount text with the song count filled in, here 1.
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains(activity.getString(R.string.totalCount).replace("%d", "1")));

        // Moving C (position 2) to input "1" puts it first, so the typed number is a 1-based
        // target position: A, Bee, C becomes C, A, Bee.
        menu(new SongListMenuItemListener(fragment.listSelectListener, 2), R.id.item_menu_move);
        DialogUtils.inputField.setText("1");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("C", "A", "Bee"), SongListStore.getListNames());
        // the drawn rows follow the move
        ClassicPlayFragmentTest.layout(activity.getWindow().getDecorView());
        assertEquals("C", ((TextView) fragment.listView.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        // in sort mode each row has up and down buttons
        click(R.id.sortWayList);
        // Up on row 2 (Bee) swaps it with A; up on row 0 changes nothing because it is already
        // first; down on row 0 (C) swaps it with Bee.
        fragment.listKindAdapter.getView(2, null, fragment.listView).findViewById(R.id.btn_up).performClick();
        assertEquals(Arrays.asList("C", "Bee", "A"), SongListStore.getListNames());
        fragment.listKindAdapter.getView(0, null, fragment.listView).findViewById(R.id.btn_up).performClick();
        assertEquals(Arrays.asList("C", "Bee", "A"), SongListStore.getListNames());
        fragment.listKindAdapter.getView(0, null, fragment.listView).findViewById(R.id.btn_down).performClick();
        assertEquals(Arrays.asList("Bee", "C", "A"), SongListStore.getListNames());

        // Deleting position 2 (A) after confirming leaves two lists in both the store and the
        // adapter.
        menu(new SongListMenuItemListener(fragment.listSelectListener, 2), R.id.item_menu_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Bee", "C"), SongListStore.getListNames());
        assertEquals(2, fragment.listKindAdapter.getCount());
        // The names are the same after the store is refreshed, so the removal is not only in
        // memory.
        SongListStore.refresh();
        assertEquals(Arrays.asList("Bee", "C"), SongListStore.getListNames());
    }

    @Test
    public void aSongIsPlayedByTapAndQueuedFromItsMenu() throws Exception {
        // Real files are written because the song actions below work on the files themselves.
        File one = writeMp3(tmp.newFile("one.mp3"), 1);
        File two = writeMp3(tmp.newFile("two.mp3"), 1);
        File three = writeMp3(tmp.newFile("three.mp3"), 1);
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song(one.getPath(), "One", "Amy"), song(two.getPath(), "Two", "Bob"),
                song(three.getPath(), "Three", "Cid")));
        fragment.refreshSongLists();
        openRow(0);
        // the newest song is shown first
        assertEquals(Arrays.asList("Three", "Two", "One"), shownTitles());
        // Row 2 is One; tapping it starts a queue of one song.
        songRow(2).findViewById(R.id.songCard).performClick();
        assertEquals(1, service.mediaSessionCallback.queue.size());
        // Tapping row 0 (Three) adds it to the queue and makes it the current song at index 1.
        songRow(0).findViewById(R.id.songCard).performClick();
        assertEquals(2, service.mediaSessionCallback.queue.size());
        assertEquals(1, service.mediaSessionCallback.queueIndex);
        // Position 1 of fragment.songs is Two. After add_to_playlist and next_play the queue has
        // four entries and its third entry, the slot right after the current song, is Two.
        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 1), R.id.item_menu_add_to_playlist);
        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 1), R.id.item_menu_next_play);
        assertEquals(4, service.mediaSessionCallback.queue.size());
        assertEquals(two.getPath(), SongListStore.parseTrackUri(service.mediaSessionCallback.queue.get(2).getDescription().getMediaUri().toString()));
        // Playing One (position 2) inserts it right after the current song and moves to it: the
        // queue grows to 5, the index becomes 2 and entry 2 is One.
        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 2), R.id.item_menu_play);
        assertEquals(5, service.mediaSessionCallback.queue.size());
        assertEquals(2, service.mediaSessionCallback.queueIndex);
        assertEquals(one.getPath(), SongListStore.parseTrackUri(service.mediaSessionCallback.queue.get(2).getDescription().getMediaUri().toString()));
    }

    @Test
    public void songMenuEditsAddsShowsAndDeletes() throws Exception {
        File one = writeMp3(tmp.newFile("one.mp3"), 1);
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongList(new Data.SongList("Other", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song(one.getPath(), "One", "Amy")));
        fragment.refreshSongLists();
        openRow(0);
        // Editing the title through the song editor is saved to the stored list.
        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 0), R.id.item_menu_edit);
        ((EditText) DialogUtils.dialog.findViewById(R.id.songEditTitle)).setText("Uno");
        DialogUtils.dialog.findViewById(R.id.songEditConfirm).performClick();
        idle();
        assertEquals("Uno", SongListStore.getSongs("Mix").get(0).getSongTitle());

        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 0), R.id.item_menu_add_to_list);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the song in the other list", () -> SongListStore.getSongs("Other").size() == 1);

        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 0), R.id.item_menu_moreInfo);
        // The song's info text ends with its file path.
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().endsWith(one.getPath()));

        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 0), R.id.item_menu_share);
        // Confirming the share dialog copies a text to the clipboard, whose prefix is checked.
        DialogUtils.actionDialog.findViewById(R.id.qrConfirm).performClick();
        assertTrue(clipboardText().startsWith("BMWS:"));

        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 0), R.id.item_menu_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting a song after confirming removes its file from disk.
        assertFalse(one.exists());

        // The list menu's remove-missing action for Mix then leaves Mix empty, both in the store
        // and on the page.
        menu(new SongListMenuItemListener(fragment.listSelectListener, 0), R.id.item_menu_delete_not_found);
        waitFor("the missing song removed", () -> SongListStore.getSongs("Mix").isEmpty() && fragment.songs.isEmpty());
    }

    @Test
    public void selectedSongsAreAddedToAnotherListPlayedAndRemoved() {
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongList(new Data.SongList("Other", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy"), song("/sdcard/b.mp3", "Beta", "Bob"),
                song("/sdcard/c.mp3", "Gamma", "Cid")));
        fragment.refreshSongLists();
        openRow(0);
        // edit_list enters multi-select, and ll_select_all then selects all three songs.
        click(R.id.edit_list);
        click(R.id.ll_select_all);
        assertEquals(3, fragment.selectedSongs.size());
        menu(new SelectedSongsMenuListener(fragment), R.id.item_menu_add_to_list);
        latestDialog().getListView().performItemClick(null, 1, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the songs in the other list", () -> SongListStore.getSongs("Other").size() == 3);
        // Adding the selection to another list also leaves multi-select.
        assertFalse(fragment.inEditMode);

        click(R.id.edit_list);
        // In multi-select, tapping a song card toggles its selection instead of playing it; two
        // songs selected give a queue of two.
        songRow(0).findViewById(R.id.songCard).performClick();
        songRow(1).findViewById(R.id.songCard).performClick();
        menu(new SelectedSongsMenuListener(fragment), R.id.item_menu_play);
        assertEquals(2, service.mediaSessionCallback.queue.size());

        click(R.id.edit_list);
        // Rows are newest first (Gamma, Beta, Alpha), so deleting row 0 removes Gamma and leaves
        // Beta and Alpha.
        songRow(0).findViewById(R.id.songCard).performClick();
        menu(new SelectedSongsMenuListener(fragment), R.id.item_menu_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Beta", "Alpha"), shownTitles());
        assertEquals(2, SongListStore.getSongs("Mix").size());
    }

    @Test
    public void globalSearchFindsASongInEveryListThatHoldsIt() {
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongList(new Data.SongList("Other", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy"), song("/sdcard/b.mp3", "Beta", "Bob")));
        SongListStore.addSongsToList("Other", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy")));
        fragment.refreshSongLists();
        // search_all_list switches to searching every list; search_list then runs the search.
        click(R.id.search_all_list);
        fragment.searchEditText.setText("alp");
        click(R.id.search_list);
        // Alpha is held by both lists but shown once; songListMap keeps, under its path, one entry
        // for each of the two lists that hold it.
        assertEquals(Arrays.asList("Alpha"), shownTitles());
        assertEquals(2, ((List) fragment.songListMap.get("/sdcard/a.mp3")).size());
        // the found songs belong to no one list: the selection's menu offers no delete
        click(R.id.edit_list);
        // ll_moreEdit opens the selection's popup, whose items are read from the latest popup
        // window.
        click(R.id.ll_moreEdit);
        ListView menu = MainActivityTest.menuList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) assertNotEquals(R.id.item_menu_delete, ((MenuItem) menu.getItemAtPosition(i)).getItemId());
        // Multi-select is left before searching again.
        click(R.id.edit_list);
        fragment.searchEditText.setText("alp(");
        click(R.id.search_list);
        // "alp(" is taken as plain text and matches nothing.
        assertEquals(Arrays.asList(), shownTitles());
        // Back leaves the global search, so inListMode turns false.
        activity.onBackPressed();
        idle();
        assertFalse(fragment.inListMode);
    }

    @Test
    public void aWebListIsSharedAsQrAndTheScanOpensTheEditorWithIt() throws Exception {
        // Kind 2 is given together with a URL; the share action copies a payload whose prefix is
        // checked.
        SongListStore.addSongList(new Data.SongList("Web", "", 2, "https://example.com/list.json", 0));
        fragment.refreshSongLists();
        menu(new SongListMenuItemListener(fragment.listSelectListener, 0), R.id.item_menu_share);
        DialogUtils.actionDialog.findViewById(R.id.qrConfirm).performClick();
        String payload = clipboardText();
        assertTrue(payload, payload.startsWith("BMWP:"));
        // The payload is fed back as a scan result; the page opens the list editor filled with the
        // shared name and URL.
        fragment.scanLauncher.launch(new ScanOptions());
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, payload));
        idle();
        assertTrue(DialogUtils.dialog.isShowing());
        assertEquals("Web", ((EditText) DialogUtils.dialog.findViewById(R.id.songListName)).getText().toString());
        assertEquals("https://example.com/list.json", ((EditText) DialogUtils.dialog.findViewById(R.id.songListUrl)).getText().toString());
    }

    @Test
    public void listsAreBackedUpToAFileAndRestoredAfterTheVersionQuestion() throws Exception {
        // Summary and cookies are set so the test can check that both survive a backup and
        // restore.
        Data.SongList mix = new Data.SongList("Mix", "", "mine", Data.SongList.NETEASE, "https://music.example/playlist?id=1", 0);
        mix.setCookies("MUSIC_U=mine");
        SongListStore.addSongList(mix);
        SongListStore.addSongList(new Data.SongList("Road", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy"), song("/sdcard/b.mp3", "Beta", "Bob")));
        File folder = musicFolder("Backup");
        // settingId 3 opens SettingsActivity with a ToolsFragment in fragment_container, as the
        // cast expects.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(
                SettingsActivity.class,
                new Intent(activity, SettingsActivity.class).putExtra("settingId", 3)).setup();
        ToolsFragment tools = (ToolsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tools.backupSonglistPref.performClick();
        // The positive button of the backup dialog starts a folder picker on the settings screen,
        // which pickFolder answers for that activity.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pickFolder(settings.get(), folder);
        File[] backups = folder.listFiles();
        // The backup writes exactly one file into the picked folder.
        assertEquals(1, backups.length);
        String json = new String(Files.readAllBytes(backups[0].toPath()), StandardCharsets.UTF_8);
        // The stored versionCode is lowered from 275 to 274 so the restore asks its version
        // question; the replace only takes effect if the file holds that exact text.
        Files.write(backups[0].toPath(), json.replace("\"versionCode\":275", "\"versionCode\":274").getBytes(StandardCharsets.UTF_8));
        SongListStore.deleteSongList("Mix");

        tools.backupSonglistPref.performClick();
        // The negative button starts the restore file picker, answered with the backup file's URI.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent request = shadowOf(settings.get()).getNextStartedActivity();
        shadowOf(settings.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backups[0])));
        idle();
        // The question names the version found in the file, here 274; confirming leads to a
        // chooser of lists.
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().contains("274"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Item 0 is checked and confirmed, which brings Mix back after Road with its summary,
        // cookies and both song paths in order.
        latestDialog().getListView().performItemClick(null, 0, 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Road", "Mix"), SongListStore.getListNames());
        assertEquals("mine", SongListStore.songListMap.get("Mix").getSummary());
        assertEquals("MUSIC_U=mine", SongListStore.songListMap.get("Mix").getCookies());
        assertEquals(Arrays.asList("/sdcard/a.mp3", "/sdcard/b.mp3"), SongListStore.getSongs("Mix").stream().map(Song::getSongPath).collect(Collectors.toList()));
        // The main page's adapter also shows the restored list, though the restore ran on the
        // settings screen.
        assertEquals(2, fragment.listKindAdapter.getCount());
    }

    @Test
    public void refusalsAndTheLayersThatBackLeaves() throws Exception {
        SongListStore.addSongList(new Data.SongList("Disk", "", 1, "/sdcard/Music", 0));
        SongListStore.addSongList(new Data.SongList("Mix", "", 0, "", 0));
        SongListStore.addSongsToList("Mix", Arrays.asList(song("/sdcard/a.mp3", "Alpha", "Amy")));
        fragment.refreshSongLists();
        // Row 0 is the folder list Disk; adding a folder to it is refused with the
        // onlyNormalListCanAdd toast.
        openRow(0);
        click(R.id.addFolder);
        assertEquals(activity.getString(R.string.onlyNormalListCanAdd), ShadowToast.getTextOfLatestToast());
        // a folder list whose name is taken is not made
        fragment.editingSongList = new Data.SongList("Mix", "", 1, "", 0);
        fragment.pickFolderLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
        pickFolder(musicFolder("Other", "x.mp3"));
        assertEquals(activity.getString(R.string.listNameUsed), ShadowToast.getTextOfLatestToast());
        // After the refusal Mix keeps kind 0.
        assertEquals(0, SongListStore.songListMap.get("Mix").getKind());

        menu(new SongListMenuItemListener(fragment.listSelectListener, 1), R.id.item_menu_move);
        // Text that is not a number is refused with a toast instead of moving the list.
        DialogUtils.inputField.setText("first");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("数字格式错误", ShadowToast.getTextOfLatestToast());

        // With the audio permission denied, addSongs shows the readExternalStorageOrAudio message
        // in a dialog instead of adding songs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        openRow(1);
        click(R.id.addSongs);
        assertEquals(activity.getString(R.string.readExternalStorageOrAudio),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // The selection's menu button outside multi-select only shows a toast.
        click(R.id.ll_moreEdit);
        assertEquals("请先进入多选状态", ShadowToast.getTextOfLatestToast());

        // back leaves multi-select, then the search, then the list
        click(R.id.search_list);
        click(R.id.edit_list);
        // Each back press leaves one layer: multi-select first, then search, then the opened list.
        activity.onBackPressed();
        assertFalse(fragment.inEditMode);
        assertTrue(fragment.inSearchMode);
        activity.onBackPressed();
        assertFalse(fragment.inSearchMode);
        assertTrue(fragment.listLoaded);
        activity.onBackPressed();
        assertFalse(fragment.listLoaded);
    }

    @Test
    public void cachedRemoteSongsAreCleanedFromTheSongMenuAndTheSelection() throws Exception {
        // The cache folder is pointed into the temporary folder, so the cache files made below are
        // removed after the test.
        AppPreferences.prefsEditor.putString("cacheFolder", tmp.newFolder("cache").getAbsolutePath()).commit();
        List<File> cached = new ArrayList<>();
        SongListStore.addSongList(new Data.SongList("Web", "", 0, "", 0));
        for (String path : Arrays.asList("http://127.0.0.1:9/a.mp3", "http://127.0.0.1:9/b.mp3")) {
            // The title is the URL's last five characters, for example "a.mp3".
            SongListStore.addSongsToList("Web", Arrays.asList(song(path, path.substring(path.length() - 5), "Amy")));
            // Each cache file lies at the cache folder plus "/audio/" plus the key that
            // cacheKeyResolver gives for the URL; sixteen bytes are written so the file exists.
            File file = new File(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(path));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[16]);
            cached.add(file);
        }
        fragment.refreshSongLists();
        openRow(0);
        // the newest song is shown first
        menu(new SongMenuItemClickListener(fragment.songSelectListener, fragment.songs, 1), R.id.item_menu_clean_cache);
        assertFalse(cached.get(0).exists());
        assertTrue(cached.get(1).exists());
        click(R.id.edit_list);
        click(R.id.ll_select_all);
        // Cleaning the cache for all selected songs removes b's file as well and leaves
        // multi-select.
        menu(new SelectedSongsMenuListener(fragment), R.id.item_menu_clean_cache);
        assertFalse(cached.get(1).exists());
        assertFalse(fragment.inEditMode);
    }
}
