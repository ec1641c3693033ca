/*
 * Robolectric tests of the app's small activities: the about screen and its error-log row, the
 * error message screen, manage space, the web page screen and the manual input of the QR scanner.
 * Shared helpers idle the main looper, fetch the latest dialog and read its message text. writeLog
 * puts a log file under the external app cache and stores its name and a brief in preferences,
 * which is what AboutActivity and ErrorMsgActivity read. Each test builds its activity with
 * setup(), clicks views, idles so posted dialogs appear, then presses dialog buttons and checks
 * started intents, finishing and stored state.
 */
package com.valrerel.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.Preference;

import com.blankj.utilcode.util.PathUtils;
import com.google.zxing.client.android.Intents;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.AboutFragment;
import com.valrerel.musicplayer.fragment.SettingsPagesTest;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.UserSession;

import app.listeners.WebviewMenuListener;
import musicserver.OwnServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The small screens: about (its error-log row), the error message screen, manage space, the web
 * page and the QR scanner's manual input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallScreensTest {
    /**
     * Set in setUp; several tests use it for the clipboard, string resources and explicit intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.init(app);
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper; nothing here waits on a
        // delayed task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The cast holds because every screen tested here shows androidx AlertDialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the standard message view of an AlertDialog, so this reads the
        // dialog's body text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Writes a log named name and records it as the last error, so a screen built afterwards
     * treats it as the stored log.
     */
    private File writeLog(String name) throws Exception {
        File log = new File(PathUtils.getExternalAppCachePath() + "/log/" + name);
        // The log directory does not exist in a fresh test sandbox, so it is created before the
        // write.
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "java.lang.IllegalStateException".getBytes(StandardCharsets.UTF_8));
        // commit writes synchronously, so the preferences already hold the name and brief when the
        // next activity is built.
        AppPreferences.prefsEditor.putString("lastErrorLog", name).putString("lastErrorBrief", "出错了：空的列表").commit();
        // The file is returned so a test can delete it and leave a stored name that points at
        // nothing.
        return log;
    }

    @Test
    public void aboutHidesTheErrorLogRowWithoutALogAndOpensTheStoredOne() throws Exception {
        // Built before any log is written, so the error-log row must be hidden.
        AboutActivity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        Preference row = ((AboutFragment) first.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).findPreference("errorLog");
        assertFalse(row.isVisible());
        AboutFragment rows = (AboutFragment) first.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The three link rows each start a web page with a different "fun" extra: feedback 1,
        // manual 2 and support 0, support also carrying the server config's supportUrl.
        SettingsPagesTest.row(rows, "feedback").performClick();
        assertEquals(1, shadowOf(first).getNextStartedActivity().getIntExtra("fun", -1));
        SettingsPagesTest.row(rows, "manual").performClick();
        assertEquals(2, shadowOf(first).getNextStartedActivity().getIntExtra("fun", -1));
        SettingsPagesTest.row(rows, "support").performClick();
        Intent support = shadowOf(first).getNextStartedActivity();
        assertEquals(0, support.getIntExtra("fun", -1));
        assertEquals(AppPreferences.getServerConfig().supportUrl, support.getStringExtra("url"));
        // Exit asks first; only the positive button starts an activity with the exit flag set.
        SettingsPagesTest.row(rows, "exit").performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(first).getNextStartedActivity().getBooleanExtra("exit", false));

        // A second AboutActivity is built after the log exists, since the first one already
        // decided the row was hidden.
        writeLog("crash_1.txt");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        row = ((AboutFragment) about.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).findPreference("errorLog");
        assertTrue(row.isVisible());
        // The row's summary is the stored log name.
        assertEquals("crash_1.txt", row.getSummary().toString());
        row.performClick();
        idle();
        AlertDialog shown = dialog();
        // The dialog opens with the stored brief; startsWith is used because more text may follow
        // it.
        assertTrue(message(shown).startsWith("出错了：空的列表"));
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The log is opened as text/plain through a content Uri whose path is the log directory
        // plus the file name, the same Uri the error screen test expects.
        assertEquals("content://com.valrerel.brownmusic.mpvl/log/crash_1.txt", open.getData().toString());
    }

    @Test
    public void aboutForgetsALogFileThatIsGone() throws Exception {
        // The name and brief are stored, then the file itself is deleted.
        writeLog("crash_2.txt").delete();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        Preference row = ((AboutFragment) about.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).findPreference("errorLog");
        row.performClick();
        idle();
        assertFalse(row.isVisible());
        // The stored name becomes the four-letter string "null"; a removed key would have read as
        // the "" default instead.
        assertEquals("null", AppPreferences.prefs.getString("lastErrorLog", ""));
        // No viewer is started for a file that is gone.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void errorMessageScreenShowsTheBriefAndCloses() throws Exception {
        writeLog("crash_3.txt");
        ErrorMsgActivity activity = Robolectric.buildActivity(ErrorMsgActivity.class).setup().get();
        idle();
        AlertDialog shown = dialog();
        // The message is the brief, a blank line, then the log name.
        assertEquals("出错了：空的列表\n\ncrash_3.txt", message(shown));
        // The negative button only closes the screen.
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // 查看日志 opens the log through the FileProvider and closes the screen
        ErrorMsgActivity viewer = Robolectric.buildActivity(ErrorMsgActivity.class).setup().get();
        // A second instance is needed because the first one is already finishing.
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("content://com.valrerel.brownmusic.mpvl/log/crash_3.txt", shadowOf(viewer).getNextStartedActivity().getData().toString());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void manageSpaceCleansTheCheckedPartAndKeepsTheOthers() throws Exception {
        // Both cache parts live under AppPreferences.getCacheFolder(), in the lrc and audio
        // subfolders.
        File lyric = new File(AppPreferences.getCacheFolder() + "/lrc/a.lrc");
        File audio = new File(AppPreferences.getCacheFolder() + "/audio/a.mp3");
        lyric.getParentFile().mkdirs();
        audio.getParentFile().mkdirs();
        // 2048 bytes shows as "2.000KB": 2048 / 1024 = 2, printed with three decimals.
        Files.write(lyric.toPath(), new byte[2048]);
        Files.write(audio.toPath(), new byte[4096]);
        // A setting is stored so the test can show that cleaning a cache part keeps settings.
        AppPreferences.prefsEditor.putString("customUserName", "小明").commit();

        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        assertEquals("2.000KB", activity.lyricSizeView.getText().toString());
        ((CheckBox) activity.findViewById(R.id.lyricCache)).setChecked(true);
        // Cleaning asks for confirmation; nothing is deleted until the positive button is pressed.
        activity.findViewById(R.id.cleanChosen).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(lyric.exists());
        assertTrue(audio.exists());
        assertEquals("小明", AppPreferences.getCustomUserName());
        // The unchecked audio part keeps its 4096 bytes, which show as 4.000KB, and the cleaned
        // lyric part shows zero in bytes as "0.000B".
        assertEquals("4.000KB", activity.audioSizeView.getText().toString());
        assertEquals("0.000B", activity.lyricSizeView.getText().toString());
    }

    @Test
    public void manageSpaceAllBoxesTickTheirPartsAndAllSettingsSignsOut() {
        // the app runs with the account page's options open, whose listener reads every changed key
        OwnServerTestSupport.bindMusicService(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 2 is the account page from the comment above, so its options listener is live while
        // preferences are cleared.
        main.viewPager.setCurrentItem(2, false);
        idle();
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        // Each "all" box ticks its group: all setting data ticks user info and all song lists, all
        // cache ticks the five cache boxes.
        activity.allSettingDataCheckBox.setChecked(true);
        activity.allCacheCheckBox.setChecked(true);
        assertTrue(activity.userInfoCheckBox.isChecked() && activity.allSonglistCheckBox.isChecked());
        assertTrue(activity.audioCacheCheckBox.isChecked() && activity.lyricCacheCheckBox.isChecked()
                && activity.imageCacheCheckBox.isChecked() && activity.apkCacheCheckBox.isChecked()
                && activity.logCacheCheckBox.isChecked());
        // Unticking all cache clears the cache boxes but leaves the setting group ticked.
        activity.allCacheCheckBox.setChecked(false);
        assertFalse(activity.lyricCacheCheckBox.isChecked());
        assertTrue(activity.userInfoCheckBox.isChecked());

        // all setting data also signs the member out
        AppPreferences.prefsEditor.putString("customUserName", "小明").commit();
        UserSession.loggedIn = true;
        activity.findViewById(R.id.cleanChosen).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(UserSession.loggedIn);
        // Cleared settings read back the string "null" for the custom user name, not the stored
        // "小明".
        assertEquals("null", AppPreferences.getCustomUserName());
        // MainActivity must survive the clearing, which also shows the account page's listener did
        // not close it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void webPageLoadsItsUrlHandsOtherSchemesOnAndCloses() {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("fun", 0).putExtra("url", "http://127.0.0.1:1/help")).setup().get();
        // The "url" extra is loaded as it is.
        assertEquals("http://127.0.0.1:1/help", shadowOf(activity.webView).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // false means the WebView loads the URL itself: http and https links stay in the page.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://127.0.0.1:1/next")));
        // Any other scheme is consumed and handed on as a started activity with that Uri as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c")));
        assertEquals("mailto:a@b.c", shadowOf(activity).getNextStartedActivity().getData().toString());
        // A download is not handled in the page; its URL is started as an activity.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://127.0.0.1:1/a.apk", "", "", "application/octet-stream", 10);
        assertEquals("http://127.0.0.1:1/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        android.webkit.WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // The page title the WebView reports goes into the screen's tab title.
        chrome.onReceivedTitle(activity.webView, "帮助");
        assertEquals("帮助", activity.tabTitle.getText().toString());
        assertTrue(chrome.onShowFileChooser(activity.webView, uris -> { }, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        }));
        // The openable category is asserted even though createIntent here sets only the action and
        // type, so the started intent is not just that intent passed through.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(request.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        // The close button finishes the screen directly, without going back through the page
        // history.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageMoreMenuRefreshesOpensInTheBrowserAndGoesBackToTheStart() {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("fun", 0).putExtra("url", "http://127.0.0.1:1/help")).setup().get();
        // Navigating away first makes the menu's start page ("help") differ from the current page
        // ("next").
        activity.webView.loadUrl("http://127.0.0.1:1/next");
        // The popup is never shown; the menu is inflated here so the listener can be called with
        // its real items.
        PopupMenu popup = new PopupMenu(activity, activity.moreButton);
        popup.getMenuInflater().inflate(R.menu.webview_menu, popup.getMenu());
        WebviewMenuListener listener = new WebviewMenuListener(activity);

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_refresh));
        // Refresh reloads the current page once instead of loading a URL again.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_open_in_browser));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Open in browser uses the start URL from the intent, not the page navigated to.
        assertEquals("http://127.0.0.1:1/help", browser.getDataString());
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.item_menu_back_to_start));
        assertEquals("http://127.0.0.1:1/help", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void webPageRefusesANonWebUrl() {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("fun", 0).putExtra("url", "file:///sdcard/x.html")).setup().get();
        idle();
        assertNull(activity.webView);
        assertEquals(app.getString(R.string.wrongParameter), message(dialog()));
        // the empty page still goes back and closes
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.backButton.performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A minimal main-frame GET request with a gesture, not a redirect and without headers, for
     * calling shouldOverrideUrlLoading directly.
     */
    private static android.webkit.WebResourceRequest request(String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void manualQrInputStartsFromTheClipboardAndReturnsTheTypedPayload() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("qr", "BMSS:剪贴板"));
        ScanQRActivity activity = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        activity.findViewById(R.id.inputQRCode).performClick();
        idle();
        // DialogUtils.inputField is the input view of the dialog just shown, prefilled from the
        // clipboard.
        assertEquals("BMSS:剪贴板", DialogUtils.inputField.getText().toString());
        // Spaces around the typed text are trimmed from the result.
        DialogUtils.inputField.setText("  BMSS:typed  ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result uses the same extra key as the ZXing scanner, so a caller reads typed and
        // scanned codes alike.
        assertEquals("BMSS:typed", shadowOf(activity).getResultIntent().getStringExtra(Intents.Scan.RESULT));
    }
}
