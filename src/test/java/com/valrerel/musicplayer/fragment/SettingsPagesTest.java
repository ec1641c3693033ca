/*
 * Drives the settings screens under Robolectric: the option list inside the account page of
 * MainActivity, and SettingsActivity opened by its "settingId" extra. The tests use 0 for
 * SettingsFragment, 1 for DebugFragment, 2 for CustomFragment and 3 for ToolsFragment. Each test
 * acts as a user would: it clicks preferences or really drawn rows, drags sliders, and answers
 * started activities, permission requests and dialogs by hand. It then checks stored
 * AppPreferences values, started intents, toasts, visibility and player state. row and slide use
 * ClassicPlayFragmentTest's layout and touch so rows are laid out and dragged; open, page and
 * dialog fetch the activity, its shown fragment and the latest dialog.
 */
package com.valrerel.musicplayer.fragment;

import static musicserver.OwnServerTestSupport.bindMusicService;
import static musicserver.OwnServerTestSupport.storeMember;
import static musicserver.OwnServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.SongListStore;

import com.blankj.utilcode.util.PathUtils;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.ScanOptions;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.activities.AboutActivity;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.ManageSpaceActivity;
import com.valrerel.musicplayer.activities.SettingsActivity;
import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.activities.TaskActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UpdateChecker;
import com.valrerel.musicplayer.utils.UserSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The option menu of the account page, the settings pages it opens by settingId, and what those
 * pages do: permission switches, dark mode, the splash picture, moving the cache folder, the debug
 * page's AES test, a scanned server code; the account card and its avatar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsPagesTest {
    /**
     * Gives each test its own folders for old caches and picked pictures.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A stored member named "dev" is what the account card shows and what makes the debug
        // entry visible.
        storeMember(app, "dev");
        // Reloads the store after the member was stored, before any page reads it.
        SongListStore.refresh();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity openMain() {
        // The service is bound before the activity is built, so pages that reach
        // MusicService.instance find it.
        bindMusicService(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static AccountFragment accountPage(MainActivity main) {
        // Jumps straight to the third page without animation; ViewPager2's fragment adapter tags
        // its fragments "f" plus the item id, so the account page is found as "f2".
        main.viewPager.setCurrentItem(2, false);
        idle();
        return (AccountFragment) main.getSupportFragmentManager().findFragmentByTag("f2");
    }

    private SettingsActivity open(Intent intent) {
        // Builds a real SettingsActivity from the given intent, such as one the app itself
        // started, and runs its posted work before returning.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private SettingsActivity open(int settingId) {
        return open(new Intent(app, SettingsActivity.class).putExtra("settingId", settingId));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(SettingsActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The drawn row of a preference, scrolled into its list as a finger would: none while the list is drawn 0 px high.
     */
    public static View row(PreferenceFragmentCompat page, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.getListView();
        // The adapter position of the key is needed to scroll to the row and then to fetch its
        // view from the layout manager.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // a paused Choreographer makes no frame by itself
        ClassicPlayFragmentTest.layout(list.getRootView());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull(key + " is not drawn", row);
        // Being drawn is not enough: the row must also overlap the list's visible height, or a
        // click on it would not match a finger.
        assertTrue(key + " lies outside the list", row.getBottom() > 0 && row.getTop() < list.getHeight());
        return row;
    }

    /** A drag on a drawn row's slider, from its middle to the given share of its width. */
    private static void slide(View row, float share) {
        SeekBar bar = row.findViewById(androidx.preference.R.id.seekbar);
        // All touches run along the vertical middle of the bar.
        float y = bar.getHeight() / 2f;
        // Press at the middle, then move to and release at share × width, so a share of 0 drags to
        // the left edge and 0.75 to three quarters.
        ClassicPlayFragmentTest.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        ClassicPlayFragmentTest.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * share, y);
        ClassicPlayFragmentTest.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * share, y);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tabText)).getText().toString();
    }

    private static int icon(ImageView view) {
        // Returns the drawable's source resource id, or 0 when there is no drawable, so the avatar
        // can be compared with the default icon.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private File picture() throws Exception {
        File file = tmp.newFile("pic.png");
        // A 4×4 single-colour bitmap is enough for a real PNG that the pickers can decode and
        // save.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2266AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void pick(Activity activity, File file) {
        // The picker is never shown: its GET_CONTENT request is taken and answered with the file's
        // URI, as a chosen picture would be.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void optionMenuOpensEachSettingsPageWithItsRows() {
        MainActivity main = openMain();
        OptionFragment options = (OptionFragment) accountPage(main).getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(options.debugPreference.isVisible());

        // Each row holds the option key, the title the opened page must show, and a key that must
        // be drawn on that page.
        String[][] rows = {{"setting", "设置", "gotoAppDetails"}, {"debug", "调试", "aes_key"},
                {"diy", "个性化", "darkModeType"}, {"tools", "工具", "cacheFolder"}};
        Intent toBackup = null;
        for (String[] row : rows) {
            row(options, row[0]).performClick();
            // The click only records an intent on main; opening it builds the SettingsActivity the
            // app asked for.
            Intent intent = shadowOf(main).getNextStartedActivity();
            SettingsActivity settings = open(intent);
            assertEquals(row[1], title(settings));
            row(page(settings), row[2]);
            // The tools page also leads to backup; its intent is kept and opened after the loop.
            if (row[0].equals("tools")) {
                row(page(settings), "backupActivity").performClick();
                toBackup = shadowOf(settings).getNextStartedActivity();
            }
        }
        SettingsActivity backup = open(toBackup);
        assertEquals("备份与恢复", title(backup));
        assertTrue(page(backup) instanceof BackupFragment);

        // The info entry starts AboutActivity directly instead of a settings page.
        options.infoPreference.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the task manager entry: only with a WebDAV list (kind 5) or in server mode
        assertFalse(options.taskActivityPreference.isVisible());
        // Server mode is switched on in the preferences; refreshTaskActivity re-reads it and shows
        // the entry.
        AppPreferences.prefsEditor.putBoolean("isUseServer", true).commit();
        options.refreshTaskActivity();
        assertTrue(options.taskActivityPreference.isVisible());
        options.taskActivityPreference.performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Exit asks first; its positive button restarts MainActivity with the "exit" extra set to
        // true.
        options.exitPreference.performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exit", false));
        // The other exit entry finishes the main activity itself.
        options.exitActivityPreference.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionSwitchAsksForItsPermissionAndTicksWhenGranted() {
        SettingsActivity settings = open(0);
        SettingsFragment page = page(settings);
        // The click only asks for the permission, so the switch stays unticked until the answer
        // arrives.
        page.cameraPermissionPreference.performClick();
        idle();
        assertFalse(page.cameraPermissionPreference.isChecked());
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // Robolectric does not answer permission requests itself, so the grant is made and the
        // result is delivered by hand with the recorded request code.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(page.cameraPermissionPreference.isChecked());
        assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());

        // a refused permission sends the user to the app's system page
        page.microphonePermissionPreference.performClick();
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // A denial leaves the switch unticked and starts the app's details page in system settings
        // for a result.
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(page.microphonePermissionPreference.isChecked());
        Intent details = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
    }

    private void overlay(int mode) {
        // Sets the system-alert-window app-op for this uid and package, which the overlay switch
        // reads.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void overlaySwitchTicksOnceTheSystemPageAllowedIt() {
        // With the op refused, the click cannot tick the switch and opens the overlay permission
        // page instead.
        overlay(AppOpsManager.MODE_ERRORED);
        SettingsActivity settings = open(0);
        SettingsFragment page = page(settings);
        page.layerPermissionPreference.performClick();
        assertFalse(page.layerPermissionPreference.isChecked());
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.getAction());
        overlay(AppOpsManager.MODE_ALLOWED);
        // The page answers RESULT_CANCELED, yet the switch ticks, since it reads the app-op again
        // rather than the result code.
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(page.layerPermissionPreference.isChecked());
    }

    @Test
    public void appDetailsAutoRunTaskManagerAndMaxCacheRows() {
        SettingsActivity settings = open(0);
        SettingsFragment page = page(settings);
        page.gotoAppDetailsPreference.performClick();
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
        // The details page is opened for this app's own package.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        page.autoRunPreference.performClick();
        Intent battery = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        page.taskActivityPreference.performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The cache size row stays hidden until the maxCacheSize switch is clicked.
        assertFalse(page.findPreference("maxCacheSize").isVisible());
        page.maxCacheSizePreference.performClick();
        assertTrue(page.findPreference("maxCacheSize").isVisible());
    }

    @Test
    public void settingsLockNeedsASecureDeviceAndUnlocksAfterTheCheck() {
        SettingsFragment page = page(open(0));
        assertTrue(page.webdavUrlPreference.isEnabled());
        // The lock needs a secure lock screen; without one the click leaves the box unticked and
        // stores nothing.
        CheckBoxPreference lock = page.findPreference("isLockSettings");
        lock.performClick();
        assertFalse(lock.isChecked());
        assertFalse(AppPreferences.prefs.getBoolean("isLockSettings", false));

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        lock.performClick();
        assertTrue(lock.isChecked());
        // A page opened while the lock is stored disables its server rows; "unLockSettings" clears
        // the stored lock.
        SettingsFragment locked = page(open(0));
        assertFalse(locked.webdavUrlPreference.isEnabled());
        locked.findPreference("unLockSettings").performClick();
        idle();
        assertFalse(AppPreferences.prefs.getBoolean("isLockSettings", true));
    }

    @Test
    public void adminModeSwitchIsSavedAndStartsTheAppAgain() {
        // Server settings are saved before the page is opened.
        AppPreferences.saveServerSettings(new Data.ServerSettings("http://localhost/", "http://localhost/", "null", 0, "",
                "0123456789abcdef0123456789abcdef", "wpw", "sid"));
        SettingsFragment page = page(open(0));
        row(page, "isServerAdminMode").performClick();
        // Advances the clock by 100 ms so the delayed restart runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppPreferences.prefs.getBoolean("isServerAdminMode", false));
        Intent restart = shadowOf(app).getNextStartedActivity();
        // The restart uses the package's launch intent, compared by component.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), restart.getComponent());
    }

    @Test
    public void emptyOrForeignScannedServerCodeIsRefused() {
        SettingsActivity settings = open(0);
        SettingsFragment page = page(settings);
        // An empty text gives wrongDataFormat, while a song-share code given where a server code
        // is expected gives decryptDataFail_diffAccount.
        for (String text : new String[]{"", "BMSS:{\"url\":\"http://127.0.0.1:1/\"}"}) {
            page.scanLauncher.launch(new ScanOptions());
            Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
            shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
            idle();
            assertEquals(app.getString(text.isEmpty() ? R.string.wrongDataFormat : R.string.decryptDataFail_diffAccount), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused code saves server settings or turns on server mode.
        assertFalse(AppPreferences.prefs.contains("ServerSettings"));
        assertFalse(page.useServerPreference.isChecked());
    }

    @Test
    public void darkModeChangesTheNightMode() {
        CustomFragment page = page(open(2));
        // Starting from "0" makes "1" a real change; the values map to yes, no and follow-system
        // for "1", "2" and "0".
        page.darkModePreference.setValue("0");
        assertTrue(page.darkModePreference.callChangeListener("1"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        page.darkModePreference.callChangeListener("2");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        page.darkModePreference.callChangeListener("0");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void appearancePageSwitchesPageSwipeAndUnlocksTheRandomThemeWithTheThreeApps() {
        MainActivity main = openMain();
        CustomFragment page = page(open(2));
        assertFalse(page.enableRandomThemeTypePreference.isChecked());
        assertFalse(page.useRandomThemeTypePreference.isVisible());
        // The switch inverts whatever swipe state the pager had.
        boolean swipe = main.viewPager.isUserInputEnabled();
        page.viewPagerPolicyPreference.performClick();
        assertEquals(!swipe, main.viewPager.isUserInputEnabled());

        // Installing these three packages, each with the given application class, unlocks the
        // random theme on the next opening of the page.
        for (String name : new String[]{"com.valrerel.brownmusic", "com.valrerel.brownmusic.mpvl", "com.kugou.android.lite"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.className = "com.valrerel.musicplayer.MusicPlayer";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        page = page(open(2));
        assertTrue(page.enableRandomThemeTypePreference.isChecked());
        assertTrue(page.useRandomThemeTypePreference.isVisible());
        // Opening the page after the unlock also shows a dialog saying so.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("解锁随机主题"));
    }

    @Test
    public void splashPictureIsPickedPreviewedAndCleared() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SettingsActivity settings = open(2);
        CustomFragment page = page(settings);
        page.splashPicPreference.performClick();
        pick(settings, picture());
        // The picked picture is copied into the app's pictures folder as custom/0.png, and its
        // path is stored and shown as the summary.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "custom/0.png");
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), AppPreferences.prefs.getString("splashPicPath", ""));
        assertEquals(saved.getAbsolutePath(), page.splashPicPreference.getSummary().toString());

        page.viewSplashPicPreference.performClick();
        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), preview.getComponent().getClassName());
        // The preview opens SplashActivity with "preview" true.
        assertTrue(preview.getBooleanExtra("preview", false));

        page.clearLocalSplashPreference.performClick();
        // Clearing deletes the copied file as well as the stored path.
        assertFalse(saved.exists());
        assertFalse(AppPreferences.prefs.contains("splashPicPath"));
    }

    @Test
    public void toolsPageMovesTheCacheBackToTheDefaultFolderAndRestarts() throws Exception {
        File old = tmp.newFolder("old");
        AppPreferences.prefsEditor.putString("cacheFolder", old.getAbsolutePath()).commit();
        // A cached song in the old folder shows whether the move takes the cache along.
        File song = new File(AppPreferences.getCacheFolder() + "/audio/a.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        openMain();
        SettingsActivity settings = open(3);
        ToolsFragment page = page(settings);
        page.clearCachePref.performClick();
        assertEquals(ManageSpaceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        page.cacheFolderPref.performClick();
        idle();
        // The neutral button of the folder dialog chooses the default folder; the move then
        // restarts MainActivity with "exit" set.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the restart", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("exit", false));
        // The default folder is stored as "default", not as a path.
        assertEquals("default", AppPreferences.prefs.getString("cacheFolder", ""));
        // The song now lies under BMPlayerCache in the external app data path and is gone from the
        // old folder.
        assertTrue(new File(PathUtils.getExternalAppDataPath() + "/BMPlayerCache/audio/a.mp3").exists());
        assertFalse(song.exists());
    }

    /**
     * The SessionBridge classes shadow the media session parts here, so the service's session and
     * controls run without a system session.
     */
    @Test
    @Config(shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Controls.class})
    public void toolsPageSleepTimerSpeedAndFocusOptionReachThePlayer() {
        // Clears what the shadows recorded before this test.
        SessionBridge.reset();
        // A stored timing of 30 must not show while no timer runs, so the page resets the slider
        // to 0.
        AppPreferences.prefsEditor.putInt("timing", 30).commit();
        openMain();
        ToolsFragment page = page(open(3));
        assertEquals("no timer runs, so the slider is reset", 0, page.timingPref.getValue());
        MusicService.MediaSessionCallback session = MusicService.instance.mediaSessionCallback;
        // Dragging to three quarters starts the session's sleep timer thread; dragging back to 0
        // drops the timer.
        slide(row(page, "timing"), 0.75f);
        assertTrue(page.timingPref.getValue() > 0);
        assertTrue(session.sleepTimer.isAlive());
        slide(row(page, "timing"), 0);
        assertEquals(0, page.timingPref.getValue());
        assertNull(session.sleepTimer);

        slide(row(page, "playSpeed"), 0.75f);
        // The speed is stored in tenths, so a value of 15 plays at 1.5; more than 10 means faster
        // than normal.
        int speed = page.playSpeedPref.getValue();
        assertTrue(String.valueOf(speed), speed > 10);
        assertEquals(speed / 10f, MusicService.instance.player.playbackSpeed, 0.001f);

        // The second focus policy shows only after both the compatibility and focus policy rows
        // are clicked.
        assertFalse(page.audioFocusPolicy2Pref.isVisible());
        row(page, "showCompatibility").performClick();
        row(page, "audioFocusPolicy").performClick();
        assertTrue(page.audioFocusPolicy2Pref.isVisible());
    }

    @Test
    public void debugPageShowsStoredValuesAndRunsTheAesRsaAndCrashTests() {
        AppPreferences.prefsEditor.putString("lastErrorBrief", "出错了：空的列表").commit();
        DebugFragment page = page(open(1));
        assertEquals("出错了：空的列表", page.findPreference("lastErrorBrief").getSummary().toString());
        AppPreferences.prefsEditor.putString("cacheList", "[\"a.mp3\"]").commit();
        // The cache list text follows the preference even when it is written after the page
        // opened.
        assertEquals("[\"a.mp3\"]", page.cacheListPreference.getText());

        // The encode and decode rows work with the Base64 key set here, and decoding the sealed
        // text must give the original back.
        page.aesKeyPreference.setText("a2V5MTIzNA==");
        page.aesEncodeTestPreference.callChangeListener("你好，世界");
        String sealed = page.aesEncodeTestPreference.getText();
        assertNotEquals("你好，世界", sealed);
        page.aesDecodeTestPreference.callChangeListener(sealed);
        assertEquals("你好，世界", page.aesDecodeTestPreference.getText());

        // The RSA pair is checked by round trip: decoding the encoded text toasts the original.
        page.rsaEncodeTestPreference.callChangeListener("签名测试");
        page.rsaDecodeTestPreference.callChangeListener(page.rsaEncodeTestPreference.getText());
        assertEquals("签名测试", ShadowToast.getTextOfLatestToast());

        try {
            // The crash entry throws IndexOutOfBoundsException straight out of the click, and the
            // test counts that as passing.
            page.crashMePreference.performClick();
            fail("the crash test crashes");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void accountCardShowsTheMemberAndPicksAndClearsTheAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = openMain();
        AccountFragment account = accountPage(main);
        assertEquals("dev", account.userNameView.getText().toString());
        assertEquals("Lv.1", account.userLevelView.getText().toString());
        assertEquals(View.VISIBLE, account.userLevelCard.getVisibility());

        // The avatar is stored under the internal files folder as splash/ plus the member name
        // plus "_head".
        File head = new File(PathUtils.getInternalAppFilesPath() + "/splash/dev_head");
        account.userInfoCard.performClick();
        AlertDialog card = dialog();
        // With no avatar stored, the card's negative button offers to set one and opens the
        // picture picker.
        assertEquals(app.getString(R.string.setAccountImage), card.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        card.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        pick(main, picture());
        assertTrue(head.exists());
        assertNotEquals(R.drawable.round_account_circle_24, icon(account.avatarView));

        account.userInfoCard.performClick();
        card = dialog();
        // Once an avatar exists, the same button clears it, deleting the file and bringing back
        // the default icon.
        assertEquals(app.getString(R.string.clearAccountImage), card.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        card.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(head.exists());
        assertEquals(R.drawable.round_account_circle_24, icon(account.avatarView));
    }

    @Test
    public void accountCardWithoutMemberShowsTheCustomNameOrNoneAndTheStoredNewsAndUpdate() {
        // No member is stored, so the card falls back to the custom name and shows the stored news
        // text and the stored version as an update.
        AppPreferences.prefsEditor.remove("user").putString("customUserName", "小明")
                .putString("lastnews", "{\"id\":3,\"ct\":\"新歌单上线\"}")
                .putInt("lastVersionCode", 280).putString("lastVersionName", "4.3.0").commit();
        // The static login flag and the in-memory news are reset so the card depends only on the
        // preferences above.
        UserSession.loggedIn = false;
        UpdateChecker.news = null;
        AccountFragment account = accountPage(openMain());
        assertEquals("小明", account.userNameView.getText().toString());
        // Without a member the debug entry stays hidden.
        assertFalse("the debug entry needs a member", ((OptionFragment) account.getChildFragmentManager()
                .findFragmentById(R.id.fragment_container)).debugPreference.isVisible());
        assertEquals(View.GONE, account.userLevelCard.getVisibility());
        assertEquals(View.VISIBLE, account.userDetailLayout.getVisibility());
        assertEquals(View.VISIBLE, account.boardCard.getVisibility());
        assertEquals("新歌单上线", account.newsBoardView.getText().toString());
        assertEquals("发现新版本：4.3.0 (280)", account.updateDetailView.getText().toString());

        // A custom name of "null" counts as none, so the card shows the not-logged-in text, and
        // without news the board hides.
        AppPreferences.prefsEditor.putString("customUserName", "null").remove("lastnews").putInt("lastVersionCode", 275).commit();
        account.refreshUserInfo();
        assertEquals(app.getString(R.string.user_unlogin), account.userNameView.getText().toString());
        assertEquals(View.GONE, account.userDetailLayout.getVisibility());
        assertEquals(View.GONE, account.boardCard.getVisibility());
    }
}
