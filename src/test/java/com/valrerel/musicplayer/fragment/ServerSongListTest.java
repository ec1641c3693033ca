/*
 * Drives the song-list page of MainActivity against a MusicServer started inside the test in a
 * temporary folder. Each test checks both sides: the server's own maps (lists, songs, subscribers,
 * login requests) and what the app shows (SongListStore entries, toasts, dialogs, the clipboard,
 * the player). setUp builds everything in a fixed order: the member, the server and its sign-in,
 * the cache folder, the store, the bound service, and finally the activity, whose fragment is read
 * last. Server replies do not arrive before the next line, so steps poll with waitFor until a
 * condition holds instead of asserting right after a click. tearDown stops the server after every
 * test.
 */
package com.valrerel.musicplayer.fragment;

import static musicserver.OwnServerTestSupport.bindMusicService;
import static musicserver.OwnServerTestSupport.get;
import static musicserver.OwnServerTestSupport.signIn;
import static musicserver.OwnServerTestSupport.storeMember;
import static musicserver.OwnServerTestSupport.waitFor;
import static musicserver.OwnServerTestSupport.writeMp3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.playback.SongListStore;

import com.journeyapps.barcodescanner.ScanOptions;
import com.google.zxing.client.android.Intents;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.BulkImportClick;
import com.valrerel.musicplayer.utils.DialogUtils;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Server song lists (kind 3) on the song-list page, against the stand-in server: create, add,
 * refresh, open and play; share as a QR code and import it on another account; QR login of
 * another device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSongListTest {
    /**
     * Gives every test its own server and cache folders, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServer server;
    /**
     * Kept as the controller rather than only the activity, so the playing test can pause, stop
     * and destroy the main screen.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private SongListFragment fragment;
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        // The member is stored on the app side and then signed in on the server under the same
        // name, which is why lists created here carry the " ◎tester" suffix in their keys.
        storeMember(RuntimeEnvironment.getApplication(), "tester");
        server = MusicServer.startIn(tmp.newFolder("server"));
        signIn(server, "tester");
        // songs of the server are cached under its id, so each test caches into its own folder
        AppPreferences.prefsEditor.putString("cacheFolder", tmp.newFolder("cache").getAbsolutePath()).commit();
        // Reloads the store after the cache folder was written, before the activity built below
        // reads it.
        SongListStore.refresh();
        // cachePercent is static, so it is reset here; the playing test waits for it to reach 100.
        MusicService.cachePercent = 0;
        // The service is bound before the activity is built, so the activity finds it when it
        // starts.
        service = bindMusicService(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // Runs the work the activity posted while starting, so the song-list fragment exists when
        // it is fetched on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = activity.getSongListFragment();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String token() {
        return AppPreferences.getServerSettings().token;
    }

    private void refreshServerLists() {
        // The button is disabled while the lists load and enabled again afterwards, also after a
        // refused request, as the 401 test shows, so waiting for it marks the end of a refresh.
        fragment.refreshListButton.performClick();
        waitFor("the list of server lists", () -> fragment.refreshListButton.isEnabled());
    }

    private void scan(String text) {
        // The scanner activity is never run: the intent it would start is taken and answered with
        // RESULT_OK and the given text as the scan result, so the page handles the text as if it
        // had been scanned.
        fragment.scanLauncher.launch(new ScanOptions());
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        // An empty string for a dialog without a message view lets the waitFor conditions simply
        // fail and retry instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void createAddRefreshOpenAndPlay() throws Exception {
        // a song the server holds already, kept on this device in another list
        File mp3 = writeMp3(new File(tmp.getRoot(), "Singer - Road Song.mp3"), 2);
        // addSong returns the server's id for the file; the song path used throughout is the
        // api/song URL built from that id.
        int songId = server.addSong(mp3);
        long duration = server.songs.get(songId).duration;
        String path = server.url() + "api/song?id=" + songId;
        // The song is kept locally in a separate list "Heard", so the device already knows it
        // before it is added to the server list.
        SongListStore.addSongList(new Data.SongList("Heard", "", 0, "", 0));
        SongListStore.addSongsToList("Heard", Arrays.asList(new Song(String.valueOf(songId), "Road Song", "Singer", "null",
                path, "null", "null", duration, mp3.length(), "mp3")));

        // Kind SERVER makes the page create the list on the server; the local copy is then keyed
        // by the name plus " ◎" and the account name.
        fragment.addListCallback.handleSongList(new Data.SongList("Road", "", "for the road", Data.SongList.SERVER, "", 0));
        // Both sides must be done: the local entry exists and the server holds exactly one list.
        waitFor("the created list", () -> SongListStore.songListMap.containsKey("Road ◎tester") && server.lists.size() == 1);
        MusicServer.SongList created = server.lists.values().iterator().next();
        assertEquals("for the road", created.summary);
        Data.SongList road = SongListStore.songListMap.get("Road ◎tester");
        // The local list points at the server playlist by its id, which is how later refreshes
        // match the two.
        assertEquals(server.url() + "api/playlist?id=" + created.id, road.getUrl());

        // BulkImportClick adds to whatever list DialogUtils.currentListName names, so it must be
        // set before the click.
        DialogUtils.currentListName = "Road ◎tester";
        new BulkImportClick(activity, new ArrayList<>(Arrays.asList(path))).onClick(null, 0);
        waitFor("the song added on the server", () -> created.songs.contains(songId));
        // The toast names the count of songs added (1) and the target list.
        waitFor("the add toast", () -> ("已添加\"1首歌曲\"至\"Road ◎tester\"").equals(ShadowToast.getTextOfLatestToast()));

        refreshServerLists();
        // The refresh reports one server list loaded and takes the song count of 1 from the
        // server.
        assertEquals("已加载1个云歌单", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SongListStore.songListMap.get("Road ◎tester").getCount());

        fragment.showSongList("Road ◎tester");
        // Advances the looper clock by 600 ms so delayed work of opening the list runs before the
        // songs are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the songs of the opened list", () -> fragment.songs.size() == 1 && fragment.refreshButton.isEnabled());
        // Each field of the opened song must match what the server gave for the id, not the local
        // "Heard" copy alone.
        assertEquals(path, fragment.songs.get(0).getSongPath());
        assertEquals("Road Song", fragment.songs.get(0).getSongTitle());
        assertEquals("Singer", fragment.songs.get(0).getArtistName());
        assertEquals(duration, fragment.songs.get(0).getSongDuration());

        // What the page's play button sends to the session: the list by its name. The main screen
        // is closed first: while it shows, Robolectric's clock runs seconds ahead for each step
        // of the looper and the short song would be over before it is seen playing.
        main.pause().stop().destroy();
        // The queue is chosen by the list's full key, suffix included.
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", "Road ◎tester");
        service.mediaSessionCallback.onCustomAction("NEW_PLAYLIST", extras);
        // the player's clock runs on the main looper
        for (int i = 0; i < 100 && !(service.player.isPlaying() && MusicService.cachePercent == 100); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("playing", service.player.isPlaying());
        assertEquals(100, MusicService.cachePercent);
        // The playing item's URI is the server song path, which shows the queue was built from the
        // server list.
        assertEquals(path, service.mediaSessionCallback.currentMetadata.getDescription().getMediaUri().toString());
    }

    @Test
    public void aStaleListOfTheSameNameGivesWayToTheServersList() {
        fragment.addListCallback.handleSongList(new Data.SongList("Road", "", "", Data.SongList.SERVER, "", 0));
        waitFor("the created list", () -> SongListStore.songListMap.containsKey("Road ◎tester") && server.lists.size() == 1);
        // The id of the single server list, taken before the local copy is made to point
        // elsewhere.
        int id = server.lists.values().iterator().next().id;
        // the list kept here still points at a server list that is gone
        SongListStore.updateSongList(SongListStore.songListMap.get("Road ◎tester"),
                new Data.SongList("Road", "tester", "", Data.SongList.SERVER, server.url() + "api/playlist?id=" + (id + 100), 0));

        // The local list still points at id + 100; the refresh must replace that URL with the real
        // id and must not keep a second server-kind entry beside it.
        refreshServerLists();
        assertEquals(server.url() + "api/playlist?id=" + id, SongListStore.songListMap.get("Road ◎tester").getUrl());
        assertEquals(1, SongListStore.getSongLists().stream().filter(list -> list.getKind() == Data.SongList.SERVER).count());
    }

    @Test
    public void refusedTokenShowsTheFailureAndFreesTheButton() {
        Data.ServerSettings settings = AppPreferences.getServerSettings();
        // Saves a token other than the signed-in one; the server answers the list request with
        // status 401, which the page puts into its failure toast.
        settings.token = "0123456789abcdef0123456789abcdef";
        AppPreferences.saveServerSettings(settings);
        refreshServerLists();
        assertEquals("获取播放列表失败:401", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsQrImportOnAnotherAccountAndCancelTheShares() throws Exception {
        // The list is created straight through the server's listop API, so only the refresh below
        // brings it into the app.
        MusicServer.User tester = server.users.get("tester");
        get(server.url() + "api/listop?op=create&token=" + tester.token + "&name=Road&summary=x");
        refreshServerLists();
        Data.SongList road = SongListStore.songListMap.get("Road ◎tester");
        // SongListMenuItemListener works by position in the kind adapter, so the list's index
        // there is looked up first.
        int position = fragment.listKindAdapter.songLists.indexOf(road);

        new SongListMenuItemListener(fragment.listSelectListener, position).onMenuItemClick(new RoboMenuItem(R.id.item_menu_share));
        // qrConfirm copies the share code to the clipboard, which is the easiest place for the
        // test to read it.
        DialogUtils.actionDialog.findViewById(R.id.qrConfirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String payload = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // A list share starts with "BMSP:" and carries the owner's token in its "u" field.
        assertTrue(payload, payload.startsWith("BMSP:"));
        assertTrue(payload, payload.contains("\"u\":\"" + tester.token + "\""));

        // Ann, with a list of her own, scans the code
        MusicServer.User ann = signIn(server, "ann");
        get(server.url() + "api/listop?op=create&token=" + ann.token + "&name=Mine&summary=y");
        // Dropping the server lists leaves the app empty of them, so the entries awaited after the
        // scan come from the import and the second account's lists.
        SongListStore.removeSongListsOfKind(Data.SongList.SERVER);
        scan(payload);
        // The import keeps the shared list under its owner's name and also loads the scanning
        // account's own list.
        waitFor("the imported list", () -> SongListStore.songListMap.containsKey("Road ◎tester")
                && SongListStore.songListMap.containsKey("Mine ◎ann"));
        MusicServer.SongList shared = server.lists.values().iterator().next();
        // Importing subscribes the second account to the shared list on the server.
        assertTrue(shared.subscribers.contains(ann));

        // the owner cancels the shares of the list
        signIn(server, "tester");
        // The share menu is opened again as the owner, this time to cancel all subscriptions.
        new SongListMenuItemListener(fragment.listSelectListener, fragment.listKindAdapter.songLists.indexOf(
                SongListStore.songListMap.get("Road ◎tester"))).onMenuItemClick(new RoboMenuItem(R.id.item_menu_share));
        DialogUtils.actionDialog.findViewById(R.id.qrCancel).performClick();
        waitFor("the cancelled shares", () -> shared.subscribers.isEmpty());
        // The cancel reports the general loading_success string.
        waitFor("the cancel toast", () -> activity.getString(R.string.loading_success).equals(ShadowToast.getTextOfLatestToast()));

        // Ann's next refresh drops the list
        signIn(server, "ann");
        // After the shares are cancelled, the second account's refresh no longer brings the shared
        // list back, while its own list stays.
        refreshServerLists();
        assertFalse(SongListStore.songListMap.containsKey("Road ◎tester"));
        assertTrue(SongListStore.songListMap.containsKey("Mine ◎ann"));
    }

    @Test
    public void sharedServerSongIsShownAndAddedToAServerList() throws Exception {
        File mp3 = writeMp3(new File(tmp.getRoot(), "Singer - Road Song.mp3"), 2);
        int songId = server.addSong(mp3);
        Song song = new Song(String.valueOf(songId), "Road Song", "Singer", "null", server.url() + "api/song?id=" + songId,
                "null", "null", server.songs.get(songId).duration, mp3.length(), "mp3");
        // Sharing a single song uses the same action dialog as a list, and its qrConfirm also
        // copies the code to the clipboard.
        DialogUtils.shareSong(activity, song);
        DialogUtils.actionDialog.findViewById(R.id.qrConfirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String payload = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // A song share starts with "BMSS:", unlike the "BMSP:" of a list.
        assertTrue(payload, payload.startsWith("BMSS:"));

        // Ann scans it and adds it to her own server list
        MusicServer.User ann = signIn(server, "ann");
        get(server.url() + "api/listop?op=create&token=" + ann.token + "&name=Mine&summary=y");
        SongListStore.removeSongListsOfKind(Data.SongList.SERVER);
        // The refresh loads the second account's own server list before the scan, so it can be
        // offered as the target of the add.
        refreshServerLists();
        scan(payload);
        // The dialog message starts with the title label and the song title, and contains the song
        // URL.
        waitFor("the shared song", () -> ShadowDialog.getLatestDialog() != null
                && message(ShadowDialog.getLatestDialog()).startsWith(activity.getString(R.string.title_name) + "Road Song"));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(shown), message(shown).contains(server.url() + "api/song?id=" + songId));

        // The neutral button picks the target list and sets DialogUtils.currentListName; the next
        // dialog's positive button then adds the song there.
        shown.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mine ◎ann", DialogUtils.currentListName);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MusicServer.SongList mine = server.lists.values().iterator().next();
        waitFor("the song in Ann's list", () -> mine.songs.contains(songId));
    }

    @Test
    public void qrLoginOfAnotherDevice() throws Exception {
        // the other device opens its login request and shows it as a QR code
        get(server.url() + "api/loginQR?key=k1");
        // A "BMWL:" code carries the request key and the api and server addresses of the device
        // that asked.
        scan("BMWL:{\"key\":\"k1\",\"api\":\"" + server.url() + "\",\"server\":\"" + server.url() + "\"}");
        waitFor("the question", () -> ShadowDialog.getLatestDialog() != null
                && message(ShadowDialog.getLatestDialog()).equals("是否允许该设备登录？"));
        // Scanning alone moves the request to state 1, before the user answers the question.
        assertEquals(1, server.loginRequests.get("k1").state);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming moves it to state 2 and hands the request the signed-in user and that user's
        // wpw value.
        waitFor("the confirmed login", () -> server.loginRequests.get("k1").state == 2);
        assertEquals("tester", server.loginRequests.get("k1").user);
        assertEquals(server.users.get("tester").wpw, server.loginRequests.get("k1").wpw);
    }

    @Test
    public void qrLoginOfAnUnknownRequestSaysItWasNotFound() {
        // No request was opened for this key, so the server reports it as not found and the app
        // shows that answer.
        scan("BMWL:{\"key\":\"gone\",\"api\":\"" + server.url() + "\",\"server\":\"" + server.url() + "\"}");
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null
                && message(ShadowDialog.getLatestDialog()).equals("未找到登录请求，请确定是否是同一个服务器！"));
        // Asking about an unknown key does not create a request on the server.
        assertFalse(server.loginRequests.containsKey("gone"));
    }
}
