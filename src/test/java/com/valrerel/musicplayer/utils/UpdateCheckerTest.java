/*
 * Exercises UpdateChecker through the About page: update checks from the logo or the checkUpdate
 * row, apk download and install, the beta share link, the news board and the change-log row.
 * Before each test, preferences are reinitialised, a local VendorHost is started and a
 * ServerConfig pointing at it is written. The activity is built last, so it reads that config.
 * waitFor idles the main looper between polls so network callbacks posted to it run. Most
 * assertions read persisted preference keys, the latest dialog or toast, and the next started
 * activity.
 */
package com.valrerel.musicplayer.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.PathUtils;
import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.AboutActivity;
import com.valrerel.musicplayer.activities.WebviewActivity;
import com.valrerel.musicplayer.fragment.AboutFragment;
import com.valrerel.musicplayer.fragment.SettingsPagesTest;
import com.valrerel.musicplayer.models.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import vendorhost.VendorHost;

/**
 * Update check, apk download and news board against the vendor-host stand-in, started from the
 * About page's logo (ActionClickListener 0) as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckerTest {
    private VendorHost host;
    private AboutActivity activity;

    @Before
    public void start() throws Exception {
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        host = VendorHost.startDefault();
        // The config is written before the activity is built; the non-beta channel is the default.
        storeConfig(false);
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void stop() {
        host.stop();
    }

    // What a config fetched behind the activation gate would hold, with the host's URLs.
    private void storeConfig(boolean beta) {
        Data.ServerConfig config = new Data.ServerConfig();
        config.loadOnlineFlag = true;
        config.enabled = true;
        config.beta = beta;
        config.updateChanel = host.url("/MusicPlayer/policy/updateinfo.json");
        config.updateChanelBeta = host.url("/MusicPlayer/policy/updateinfo_beta.json");
        config.newsUrl = host.url("/MusicPlayer/policy/newsboard.json");
        config.changeLog = host.url("/MusicPlayer/changelog.txt");
        config.manualUrl = host.url("/MusicPlayer/manual.html");
        config.openSource = host.url("/MusicPlayer/opensource.html");
        config.supportUrl = host.url("/MusicPlayer/pic/wx.png");
        config.feedbackUrl = host.url("/feedback");
        config.lanzouUrl = host.url("/MusicPlayer/apk/");
        config.lanzouPwd = "a1b2";
        // The whole config object is stored as JSON under ServerConfig, where
        // AppPreferences.getServerConfig reads it.
        AppPreferences.prefsEditor.putString("ServerConfig", new Gson().toJson(config)).commit();
    }

    /**
     * Polls every 20 ms for up to 10 s and fails with "timed out" after that. Each pass idles the
     * main looper, so work that background threads posted back can finish.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void clickLogo() {
        activity.findViewById(R.id.imageView).performClick();
    }

    /**
     * Update dialogs may be either the AppCompat or the platform AlertDialog, so the button is
     * looked up on whichever type this one is. The looper is then idled so the click's handlers
     * run.
     */
    private static void click(Dialog dialog, int which) {
        Object button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        ((android.widget.Button) button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both dialog kinds put their body text in the platform message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionShowsDialogAndDownloadWritesApk() throws Exception {
        clickLogo();
        // lastVersionCode is written once the update info has been fetched and parsed, so it marks
        // the end of the check.
        waitFor(() -> AppPreferences.getLastVersionCode() == 276);
        assertEquals("4.2.7", AppPreferences.prefs.getString("lastVersionName", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A newer version opens its own dialog, separate from the checker's progress dialog kept
        // in updateDialog.
        assertNotSame(UpdateChecker.updateDialog, dialog);
        assertTrue(message(dialog).contains("修复若干问题"));

        // The positive button starts the download. lastDownloadVersionCode is set to 276 once the
        // apk is saved, and the saved bytes must equal the host's file.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> AppPreferences.prefs.getInt("lastDownloadVersionCode", 0) == 276);
        File apk = new File(PathUtils.getExternalAppCachePath() + "/apk/update.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/vendorhost/data/MusicPlayer/apk/update-276.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent uses a content URI built from the package name and the apk's cache
        // path, not a file path.
        assertEquals("content://" + activity.getPackageName() + "/apk/update.apk", install.getData().toString());
    }

    @Test
    public void sameVersionShowsUpToDate() throws Exception {
        // Only the update channel is pointed at the info for the current version; the rest of the
        // stored config is kept.
        Data.ServerConfig config = AppPreferences.getServerConfig();
        config.updateChanel = host.url("/MusicPlayer/policy/updateinfo_current.json");
        AppPreferences.prefsEditor.putString("ServerConfig", new Gson().toJson(config)).commit();
        // the list's 检查更新 row, tapped as drawn
        SettingsPagesTest.row((AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "checkUpdate").performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // When already up to date, only a toast appears and no new dialog is opened, so the latest
        // dialog is still the checker's own.
        assertSame(UpdateChecker.updateDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ignoredVersionShowsNothing() throws Exception {
        clickLogo();
        waitFor(() -> AppPreferences.getLastVersionCode() == 276);
        // The negative button ignores this version and persists its code as ignoreVersion.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(276, AppPreferences.prefs.getInt("ignoreVersion", 0));

        // lastVersionCode is reset to 0 so the following wait can detect the second check
        // finishing.
        AppPreferences.prefsEditor.putInt("lastVersionCode", 0).commit();
        clickLogo();
        waitFor(() -> AppPreferences.getLastVersionCode() == 276);
        // An ignored version neither opens a dialog nor shows a toast.
        assertSame(UpdateChecker.updateDialog, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void betaChannelOffersShareLinkWithPassword() throws Exception {
        // The beta config is written again and updateChannel is set to "1", so the beta info with
        // version 277 is read.
        storeConfig(true);
        AppPreferences.prefsEditor.putString("updateChannel", "1").commit();
        clickLogo();
        waitFor(() -> AppPreferences.getLastVersionCode() == 277);
        // In this case the positive button copies lanzouPwd to the clipboard and opens lanzouUrl
        // in a viewer, instead of downloading.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a1b2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(host.url("/MusicPlayer/apk/"), open.getDataString());
    }

    @Test
    public void newsWithOpenLinkOpensItAndIsNotShownAgain() throws Exception {
        // The true argument forces the fetch. lastNewsUpdate is stamped when it completes.
        UpdateChecker.loadNews(activity, true);
        waitFor(() -> AppPreferences.prefs.getLong("lastNewsUpdate", 0) > 0);
        Dialog board = ShadowDialog.getLatestDialog();
        assertEquals("新版使用手册已上线，欢迎查看。", message(board));
        click(board, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(host.url("/MusicPlayer/manual.html"), open.getDataString());
        // The id of the shown news item is stored, and that is what suppresses it next time.
        assertEquals(3, AppPreferences.prefs.getInt("lastNewsId", -1));

        // Clearing the timestamp lets the second, unforced load fetch again. Because the id
        // matches lastNewsId, no new board opens.
        AppPreferences.prefsEditor.putLong("lastNewsUpdate", 0).commit();
        UpdateChecker.loadNews(activity, false);
        waitFor(() -> AppPreferences.prefs.getLong("lastNewsUpdate", 0) > 0);
        assertSame(board, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changeLogRowOpensTheLogInTheWebView() {
        AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        about.findPreference("changeLog").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real WebviewActivity to see which URL its web view
        // loads.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        assertEquals(host.url("/MusicPlayer/changelog.txt"), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void failedFetchShowsFailure() throws Exception {
        // With the host down, the check can only fail.
        host.stop();
        clickLogo();
        // The checker's dialog exists right after the click, before any network result.
        assertNotNull(UpdateChecker.updateDialog);
        waitFor(() -> UpdateChecker.updateDialog.messageView.getText().toString().equals(activity.getString(R.string.loading_fail)));
        // On failure lastVersionCode keeps its initial 0.
        assertEquals(0, AppPreferences.getLastVersionCode());
    }
}
