/*
 * Robolectric tests that run the real main screen, settings screen and playback service against a
 * local HTTP host started once for the class. Before each test the preferences are reloaded, the
 * cache folder is moved into a temporary folder and a server config is stored whose URL template
 * fields are filled by reflection from the host's templates. Tests act through the song-list
 * page's editor dialog and buttons and then poll with waitFor, which sleeps and idles the main
 * looper; playback tests use playUntil, which moves the looper clock on so the player's position
 * advances.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.media.MediaBrowserServiceCompat;

import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.SettingsActivity;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;
import com.valrerel.musicplayer.fragment.SettingsFragment;
import com.valrerel.musicplayer.fragment.SongListFragment;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.LyricState;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.views.RadioButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import listeners.PlaybackNotification;
import webapis.WebApiHost;

/**
 * NetEase and Bilibili lists, their songs, lyrics and subtitles, against the stand-in of the two
 * web APIs (stubs/webapis) on 127.0.0.1. The stored ServerConfig points the URL templates at it
 * and opens both APIs to everyone (level -1), as a vendor config may.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineSourcesTest {
    /** MpvPlayer.finalize clears the process-wide player state: the players of earlier tests are kept. */
    private static final List<Object> players = new ArrayList<>();
    private static WebApiHost host;
    /**
     * Null in tests that never open the main screen, since JUnit makes a new instance for each
     * test; tearDown checks for that.
     */
    private ActivityController<MainActivity> controller;
    private SongListFragment songListFragment;
    private MusicService service;

    @BeforeClass
    public static void startHost() throws IOException {
        // Started once for the class, so every test talks to the same host and its fixed
        // catalogue.
        host = WebApiHost.startDefault();
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Rule
    public TemporaryFolder cache = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Cleared so that init runs again for this test's application.
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // Songs, lyrics and covers are cached in a folder of this test.
        AppPreferences.prefsEditor.putString("cacheFolder", cache.getRoot().getPath()).commit();
        Data.ServerConfig config = new Data.ServerConfig();
        // Each template key names a public field of ServerConfig and is set by reflection; a key
        // without such a field makes getField throw NoSuchFieldException and fails setUp.
        for (Map.Entry<String, String> template : host.templates().entrySet()) {
            Data.ServerConfig.class.getField(template.getKey()).set(config, template.getValue());
        }
        config.nApiLevel = -1;
        config.bApiLevel = -1;
        AppPreferences.prefsEditor.putString("ServerConfig", new Gson().toJson(config)).commit();
        // Called after the preferences are written, so it sees this test's cache folder and server
        // config.
        SongListStore.refresh();
        // Cleared so MusicController.onConnected does not call observeViewModel on an activity
        // left from an earlier test.
        MainActivity.instance = null;
    }

    @After
    public void tearDown() {
        players.add(MpvPlayer.instance);
        if (controller != null) {
            // playList already pauses and stops the activity, so only an activity that is still
            // resumed is paused and stopped before destroy.
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause().stop();
            }
            controller.destroy();
        }
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the replies come from OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds, before the final assert reports a
        // timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private SongListFragment openSongLists() {
        // The main screen's media browser binds the playback service.
        service = Robolectric.buildService(MusicService.class).create().get();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(bind));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Page 1 holds the song lists; idling lets the switch finish before the fragment is
        // fetched.
        activity.switchPage(1);
        idle();
        songListFragment = activity.getSongListFragment();
        assertNotNull(songListFragment);
        return songListFragment;
    }

    /**
     * Fills the new-list editor of the song-list page (its "add list" button) on the given source
     * tab and confirms it.
     */
    private void createList(int tab, String name, String url) {
        createList(tab, name, url, "");
    }

    private void createList(int tab, String name, String url, String cookies) {
        songListFragment.getView().findViewById(R.id.addNewList).performClick();
        idle();
        // The editor is the dialog held in DialogUtils.dialog; searching from its root view finds
        // the tab buttons and fields wherever they sit.
        View editor = DialogUtils.dialog.findViewById(R.id.songListName).getRootView();
        ((RadioButton) editor.findViewById(tab)).performClick();
        ((EditText) editor.findViewById(R.id.songListName)).setText(name);
        ((EditText) editor.findViewById(R.id.songListUrl)).setText(url);
        ((EditText) editor.findViewById(R.id.songListCookies)).setText(cookies);
        // Confirming checks the fields and, when they pass, starts the load whose reply arrives
        // later on another thread.
        DialogUtils.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String toast() {
        // Text of the latest toast, or null when none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void neteaseShareLinkMakesAListOfTheCatalogueSongs() throws Exception {
        openSongLists();
        createList(R.id.tabNetease, "夏夜", host.url("/m/playlist?id=7001&userid=90001"));
        // The list is filled asynchronously; a size of three means all catalogue songs have
        // arrived.
        waitFor(() -> SongListStore.getSongs("夏夜").size() == 3);

        ArrayList<Song> songs = SongListStore.getSongs("夏夜");
        assertEquals("晚风", songs.get(0).getSongTitle());
        assertEquals("林夕雨/陈默", songs.get(1).getArtistName());
        assertEquals("回声", songs.get(2).getAlbumName());
        // With default settings such a song keeps a direct media URL; the alwaysApi test below
        // gets the "NETEASE:1001" form as the path instead.
        assertEquals(host.url("/song/media/outer/url?id=1001.mp3"), songs.get(0).getSongPath());
        assertEquals("NETEASE:1001", songs.get(0).getLyricPath());
        assertEquals(host.url("/covers/netease_summer.png"), songs.get(0).getCover());
        assertEquals(Data.SongList.NETEASE, SongListStore.songListMap.get("夏夜").getKind());
        assertEquals(3, SongListStore.songListMap.get("夏夜").getCount());
        assertEquals("已加载3首歌曲", toast());
    }

    @Test
    public void unknownNeteaseListIdShowsTheFailure() throws Exception {
        openSongLists();
        createList(R.id.tabNetease, "没有", host.url("/m/playlist?id=9999"));
        // The host answers status 200 without this list, so the failure toast carries that code
        // and no songs are stored.
        waitFor(() -> "解析播放列表失败:200".equals(toast()));
        assertEquals(0, SongListStore.getSongs("没有").size());
    }

    @Test
    public void malformedLinkIsRefusedByTheEditor() throws Exception {
        openSongLists();
        // The first text is not a link at all, the second a link the tabBilibili tab does not
        // accept; each is refused with its own toast at confirm time.
        createList(R.id.tabNetease, "坏链接", "music 163 playlist 7001");
        assertEquals("请先设置正确的URL", toast());
        createList(R.id.tabBilibili, "不支持", "https://www.example.com/list/1");
        assertEquals("不支持的链接格式", toast());
        // Idling after both confirms makes sure no load started that could still add songs.
        idle();
        assertEquals(0, SongListStore.getSongs("坏链接").size());
        assertEquals(0, SongListStore.getSongs("不支持").size());
    }

    @Test
    public void neteaseLyricIsShownWithItsTranslation() throws Exception {
        // The lyric path has the "NETEASE:1001" form; the first line asserted below holds the
        // lyric text and its translation on two lines.
        Song song = new Song("x", "晚风", "林夕雨", "夏夜", "NETEASE:1001", "NETEASE:1001", "null", 6000L, 0L, "mp3");
        LyricData lyric = new LyricData();
        lyric.LoadLyric(song);
        waitFor(() -> lyric.state == LyricState.COMPLETED);
        assertEquals("晚风吹过山岗\nThe evening wind crosses the hill", lyric.lyricList.get(0));
        assertEquals(2000L, (long) lyric.startMillionTime.get(1));
        assertEquals(3, lyric.size());
    }

    @Test
    public void bilibiliCollectionMakesAListAndASubtitleBecomesTheLyric() throws Exception {
        openSongLists();
        createList(R.id.tabBilibili, "山间", "https://space.bilibili.com/100001/channel/collectiondetail?sid=400001");
        waitFor(() -> SongListStore.getSongs("山间").size() == 2);
        ArrayList<Song> songs = SongListStore.getSongs("山间");
        // Video songs keep their BV id as the path, with title, uploader and collection name taken
        // from the collection reply.
        assertEquals("BV1Sx411a7Aa", songs.get(0).getSongPath());
        assertEquals("【原创】山间的风", songs.get(0).getSongTitle());
        assertEquals("山间小筑", songs.get(0).getArtistName());
        assertEquals("山间小筑的歌", songs.get(1).getAlbumName());
        assertEquals(5000L, songs.get(1).getSongDuration());

        LyricData lyric = new LyricData();
        lyric.LoadLyric(songs.get(0));
        waitFor(() -> lyric.state == LyricState.COMPLETED);
        assertEquals("风从山间吹来", lyric.lyricList.get(0));
        assertEquals(4000L, (long) lyric.startMillionTime.get(2));

        // A video without a subtitle says so.
        lyric.LoadLyric(songs.get(1));
        // A video without a subtitle ends in ERROR, with the message as the first line.
        waitFor(() -> lyric.state == LyricState.ERROR);
        assertEquals("暂无字幕", lyric.lyricList.get(0));
    }

    @Test
    public void bilibiliSeriesSongsCarryTheUploaderAndTheSeriesName() throws Exception {
        openSongLists();
        createList(R.id.tabBilibili, "原创", "https://space.bilibili.com/100001/channel/seriesdetail?sid=300001");
        waitFor(() -> SongListStore.getSongs("原创").size() == 1);
        Song song = SongListStore.getSongs("原创").get(0);
        assertEquals("山间小筑", song.getArtistName());
        assertEquals("原创合辑", song.getAlbumName());
        assertEquals(host.url("/covers/bili_mountain.png"), song.getCover());

        // A series of another uploader is not found.
        createList(R.id.tabBilibili, "错误", "https://space.bilibili.com/100002/channel/seriesdetail?sid=300001");
        waitFor(() -> "解析播放列表失败:200".equals(toast()));
        assertEquals(0, SongListStore.getSongs("错误").size());
    }

    /**
     * Plays the song list through the playback service, as the page's "play this list" does. The
     * main screen goes to the background first: its animations would move the looper clock on.
     */
    private void playList(String name) {
        controller.pause().stop();
        Bundle extras = new Bundle();
        extras.putString("QueueTitle", name);
        // Calls the session callback directly, not through the activity's media controller, so it
        // works after the activity has been stopped.
        service.mediaSessionCallback.onCustomAction("NEW_PLAYLIST", extras);
    }

    @Test
    public void neteaseSongPlaysThroughTheCacheAndShowsItsCover() throws Exception {
        // With alwaysApi set, songs of this kind keep the "NETEASE:id" path, so playback must
        // fetch the audio through the API and the cache.
        AppPreferences.prefsEditor.putBoolean("alwaysApi", true).commit();
        openSongLists();
        createList(R.id.tabNetease, "夏夜", host.url("/m/playlist?id=7001"));
        waitFor(() -> SongListStore.getSongs("夏夜").size() == 3);
        Song song = SongListStore.getSongs("夏夜").get(0);
        assertEquals("NETEASE:1001", song.getSongPath());

        playList("夏夜");
        // A cachePercent of 100 means the whole file is cached; the cached file name is the path
        // with ":" replaced by "_", as checked below.
        waitFor(() -> service.player.isPlaying() && MusicService.cachePercent == 100);
        assertEquals("NETEASE:1001", service.player.mediaUrl);
        // Duration in milliseconds, allowed within 100 of 6000.
        assertEquals(6000, service.player.getDuration(), 100);
        assertTrue(new File(AppPreferences.getCacheFolder() + "/audio/NETEASE_1001").exists());

        Bitmap[] cover = new Bitmap[1];
        // The cover is loaded from the same "NETEASE:id" path; a null result is ignored and the
        // wait goes on.
        MediaFileUtils.loadAlbumCover(bitmap -> {
            if (bitmap != null) cover[0] = bitmap;
        }, song.getSongPath(), song.mType);
        waitFor(() -> cover[0] != null);
        assertEquals(Color.rgb(200, 40, 40), cover[0].getPixel(10, 10));
    }

    /** The colour in the middle of a cover as it is drawn (0 for none). */
    private static int middle(Drawable cover) {
        Bitmap bitmap = cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap() : null;
        // The centre pixel keeps the check off edges that rounding or scaling of a cover may
        // change; a drawable that is not a bitmap gives 0.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour of a catalogue picture as this machine decodes it. */
    private static int catalogueColour(String picture) throws IOException {
        // Read from the host's data folder relative to the working directory and decoded here, so
        // the expected colour follows this machine's decoder.
        byte[] png = Files.readAllBytes(new File("stubs/webapis/data/covers/" + picture).toPath());
        return middle(new BitmapDrawable(null, BitmapFactory.decodeByteArray(png, 0, png.length)));
    }

    /** Colours alike but for the rounding of the cache's lossy copy. */
    private static boolean alike(int a, int b) {
        // Each of red, green and blue may differ by up to 3, e.g. rgb(200, 40, 40) and rgb(198,
        // 42, 40) match; alpha is not compared.
        return Math.abs(Color.red(a) - Color.red(b)) <= 3 && Math.abs(Color.green(a) - Color.green(b)) <= 3
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 3;
    }

    /** The cover on the play page and in the playback notification both show this colour. */
    private boolean coverShows(ClassicPlayFragment page, int colour) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // What Robolectric recorded under that id; null until the service has posted the
        // notification.
        Notification shown = shadowOf(manager).getNotification(PlaybackNotification.NOTIFICATION_ID);
        return alike(middle(page.albumImageView.getDrawable()), colour) && shown != null && shown.getLargeIcon() != null
                && alike(middle(shown.getLargeIcon().loadDrawable(RuntimeEnvironment.getApplication())), colour);
    }

    /** Plays a list from its page, then shows the play page. */
    private void playFromItsPage(String list) {
        controller.get().switchPage(1);
        songListFragment.showSongList(list);
        songListFragment.getView().findViewById(R.id.playThisList).performClick();
        controller.get().switchPage(0);
        idle();
    }

    /** Moves the clock on (the player's position follows it) until the condition holds. */
    private static void playUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Each round moves the clock on by 50 ms, so 100 rounds cover about five seconds of
            // playback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    @Config(shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Controls.class})
    public void playedOnlineSongsShowTheirCatalogueCoverAndTheNeteaseLyricFollows() throws Exception {
        SessionBridge.reset();
        openSongLists();
        createList(R.id.tabNetease, "夏夜", host.url("/m/playlist?id=7001"));
        createList(R.id.tabBilibili, "山间", "https://space.bilibili.com/100001/channel/collectiondetail?sid=400001");
        waitFor(() -> SongListStore.getSongs("夏夜").size() == 3 && SongListStore.getSongs("山间").size() == 2);
        // the play page's spinning cover must not move the clock on by itself
        ShadowChoreographer.setPaused(true);
        ClassicPlayFragment page = controller.get().getPlayFragment();
        int summer = catalogueColour("netease_summer.png");
        int mountain = catalogueColour("bili_mountain.png");

        playFromItsPage("夏夜");
        // The first lyric line must already be current when the cover shows; the second becomes
        // current only once the clock passes its start time.
        playUntil(() -> coverShows(page, summer) && page.currentLineIndex == 0);
        assertEquals("晚风吹过山岗\nThe evening wind crosses the hill", page.lyricAdapter.getItem(0));
        playUntil(() -> page.currentLineIndex == 1);
        assertEquals("星星落进河流\nStars fall into the river", page.lyricAdapter.getItem(1));

        playFromItsPage("山间");
        // Playing the second list must switch both the page and the notification to the other
        // catalogue picture.
        playUntil(() -> coverShows(page, mountain));
    }

    @Test
    public void privateNeteaseListIsRefreshedWithItsCookies() throws Exception {
        openSongLists();
        // The fourth argument is the editor's cookie field; the list is stored with these cookies.
        createList(R.id.tabNetease, "私藏", host.url("/m/playlist?id=7002"), "MUSIC_U=stand-in-90001");
        waitFor(() -> SongListStore.getSongs("私藏").size() == 2);
        // The song without copyright is kept with a path that does not play.
        assertEquals("no_copyright_1004", SongListStore.getSongs("私藏").get(1).getSongPath());

        // Emptying the stored songs before the refresh shows that the refresh reloads them with
        // the list's own cookies.
        SongListStore.saveSongs("私藏", new ArrayList<>());
        songListFragment.showSongList("私藏");
        songListFragment.getView().findViewById(R.id.refresh_list).performClick();
        waitFor(() -> SongListStore.getSongs("私藏").size() == 2);
        // Waiting until the button is enabled again lets the refresh finish before the next editor
        // opens.
        waitFor(() -> songListFragment.refreshButton.isEnabled());

        // Without the cookies the list is not found.
        createList(R.id.tabNetease, "无登录", host.url("/m/playlist?id=7002"));
        waitFor(() -> "解析播放列表失败:200".equals(toast()));
        assertEquals(0, SongListStore.getSongs("无登录").size());
    }

    @Test
    public void webListIsCreatedFromItsLinkAndRefreshed() throws Exception {
        openSongLists();
        createList(R.id.tabWeb, "网页", host.url("/weblist/demo.json"));
        waitFor(() -> SongListStore.getSongs("网页").size() == 2);
        assertEquals("旧时光", SongListStore.getSongs("网页").get(1).getSongTitle());

        // One song is removed by its path; the refresh must bring the list back to two.
        SongListStore.removeSongs("网页", Collections.singletonList(SongListStore.getSongs("网页").get(0).getSongPath()));
        songListFragment.showSongList("网页");
        songListFragment.getView().findViewById(R.id.refresh_list).performClick();
        waitFor(() -> SongListStore.getSongs("网页").size() == 2);

        // another online list under the same name is refused; the list keeps its songs
        createList(R.id.tabNetease, "网页", host.url("/m/playlist?id=7001&userid=90001"));
        // The name check comes before any request, so the toast is already there after the
        // confirm.
        assertEquals("歌单名称已被使用", toast());
        assertEquals(2, SongListStore.getSongs("网页").size());
    }

    private SettingsFragment openSettings() {
        // Only the settings screen is built, never the main activity, so controller stays null in
        // this test.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("settingId", 0)).setup();
        idle();
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void neteaseAccountListsAreImportedAndDeletedFromTheSettings() throws Exception {
        SettingsFragment settings = openSettings();
        settings.netEaseUidPreference.setText("90001");
        settings.netEaseCookiePreference.setText("MUSIC_U=stand-in-90001");
        settings.getNetEaseListPreference.performClick();
        // Waits for the private list, the one that needs the cookie, to appear among the imported
        // lists.
        waitFor(() -> SongListStore.songListMap.containsKey("私藏"));
        Data.SongList list = SongListStore.songListMap.get("夏夜歌单");
        assertEquals(Data.SongList.NETEASE, list.getKind());
        assertEquals(host.url("/m/playlist?id=7001"), list.getUrl());
        assertEquals("MUSIC_U=stand-in-90001", SongListStore.songListMap.get("私藏").getCookies());
        assertEquals("已加载2个云歌单", toast());

        settings.deleteNetEaseListPreference.performClick();
        assertEquals(0, SongListStore.getSongLists().size());
    }

    @Test
    public void bilibiliFavouritesAreImportedAndDeletedFromTheSettings() throws Exception {
        SettingsFragment settings = openSettings();
        settings.biliUidPreference.setText("100002");
        settings.biliCookiePreference.setText("SESSDATA=stand-in-100002");
        settings.getBiliListPreference.performClick();
        // The user's folders (the private one too, with the cookie), then the collected collections.
        waitFor(() -> SongListStore.songListMap.containsKey("山间小筑的歌"));
        assertTrue(SongListStore.songListMap.containsKey("默认收藏夹"));
        assertTrue(SongListStore.songListMap.containsKey("私密收藏"));
        assertEquals("已加载1个订阅合集", toast());

        // A folder list loads its videos when it is refreshed.
        openSongLists();
        songListFragment.showSongList("默认收藏夹");
        songListFragment.getView().findViewById(R.id.refresh_list).performClick();
        waitFor(() -> SongListStore.getSongs("默认收藏夹").size() == 2);
        assertEquals("字幕组小王", SongListStore.getSongs("默认收藏夹").get(1).getArtistName());
        songListFragment.showSongList("山间小筑的歌");
        songListFragment.getView().findViewById(R.id.refresh_list).performClick();
        waitFor(() -> SongListStore.getSongs("山间小筑的歌").size() == 2);

        settings.deleteBiliListPreference.performClick();
        assertEquals(0, SongListStore.getSongLists().size());
    }

    @Test
    public void bvIdEnteredAsASongIsAddedAndPlaysFromItsVideoPage() throws Exception {
        openSongLists();
        // An empty list is added straight to the store, without the editor.
        SongListStore.addSongList(new Data.SongList("收藏", "", 0, "", 0));
        songListFragment.showSongList("收藏");
        // A long click on the add button opens the single-song editor, whose path field takes the
        // BV id.
        songListFragment.getView().findViewById(R.id.addSongs).performLongClick();
        idle();
        ((EditText) DialogUtils.dialog.findViewById(R.id.songEditPath)).setText("BV1Sx411a7Ac");
        DialogUtils.dialog.findViewById(R.id.songEditConfirm).performClick();
        // BiliDetailHandler adds the song once the detail reply arrives; the list size shows that
        // it did.
        waitFor(() -> SongListStore.getSongs("收藏").size() == 1);
        Song song = SongListStore.getSongs("收藏").get(0);
        assertEquals("雨夜（纯音乐）", song.getSongTitle());
        assertEquals("字幕组小王", song.getArtistName());

        playList("收藏");
        waitFor(() -> service.player.isPlaying());
        // A duration near 7000 ms shows that the BV path was resolved to the video's audio and
        // played.
        assertEquals(7000, service.player.getDuration(), 100);
    }
}
