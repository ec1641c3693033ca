/*
 * Drives BackupFragment inside a Robolectric activity against a WebDAV test server. Each test
 * resets AppPreferences, gets its own remote folder, and fills the fragment's preferences before
 * it clicks the backup, restore or test rows. The upload and the download run while the test
 * waits. Both are therefore awaited through the enabled state of the clicked row: the click
 * disables it, and the fragment enables it again when the work ends. A restore needs an upload
 * first, then the list dialog, then its positive button. The last test step calls
 * MusicPlayer.onCreate again to act as the next start.
 */
package com.valrerel.musicplayer.fragment;

import static app.playback.WebDavTestServer.PASS;
import static app.playback.WebDavTestServer.URL;
import static app.playback.WebDavTestServer.USER;
import static app.playback.WebDavTestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.playback.WebDavTestServer;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.valrerel.musicplayer.MusicPlayer;
import com.valrerel.musicplayer.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

/**
 * The backup page (settingId 4) against the apache2 WebDAV server: WebDAV settings checked and
 * saved, an AES backup uploaded, listed, downloaded and extracted into restore/, and the restore
 * applied by the next start of MusicPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavBackupTest {
    private MusicPlayer app;
    /**
     * A remote sub-folder made new for each test by the test server, so each test's archive lands
     * in a folder of its own.
     */
    private String dir;
    /**
     * The name the fragment is expected to give the archive: today's date in yyyy-MM-dd form
     * between backup_ and .zip.
     */
    private String backupName;

    @Before
    public void start() {
        app = (MusicPlayer) RuntimeEnvironment.getApplication();
        // Clearing the static flag makes init run again for this test's application, instead of
        // keeping what an earlier test set up.
        AppPreferences.initialized = false;
        AppPreferences.init(app);
        dir = WebDavTestServer.newFolder("backup");
        backupName = "backup_" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd") + ".zip";
    }

    private BackupFragment open() {
        // setup() brings the bare host activity to resumed. commitNow adds the fragment at once,
        // so its preference fields exist when open returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BackupFragment fragment = new BackupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Fills every WebDAV field the fragment reads, plus the backup password, which is empty in the
     * failure test.
     */
    private BackupFragment openWithAccount(String backupPass) {
        BackupFragment fragment = open();
        fragment.webdavUrlPreference.setText(URL);
        fragment.webdavSubDirPreference.setText(dir);
        fragment.webdavUserPreference.setText(USER);
        fragment.webdavPassPreference.setText(PASS);
        fragment.backupPassPreference.setText(backupPass);
        return fragment;
    }

    private void backUp(BackupFragment fragment) throws Exception {
        // The click disables the row at once. waitUntil then polls until the fragment enables it
        // again at the end of the upload, and the server is asked for the file under dir.
        fragment.backupPreference.performClick();
        assertFalse(fragment.backupPreference.isEnabled());
        waitUntil("the upload", fragment.backupPreference::isEnabled);
        assertNotNull("uploaded", WebDavTestServer.get(dir + "/" + backupName));
    }

    /** Restore: the remote list, then its first entry downloaded and extracted. */
    private void restore(BackupFragment fragment) {
        // Clears Robolectric's record of dialogs, so the wait below sees only the list dialog that
        // this click opens.
        ShadowDialog.reset();
        fragment.restorePreference.performClick();
        waitUntil("the list of backups", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list must show this test's archive as its first entry before the positive button
        // takes it.
        assertEquals(backupName, dialog.getListView().getAdapter().getItem(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the button posted, before the wait for the download to
        // enable the row again.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the download", fragment.restorePreference::isEnabled);
    }

    @Test
    public void theWebDavSettingsAreCheckedBeforeTheyAreSavedAndPasswordsShowAsStars() {
        BackupFragment fragment = open();
        // An ftp scheme fails the URL check, so the click only shows the bad-link toast and saves
        // nothing.
        fragment.webdavUrlPreference.setText("ftp://127.0.0.1/dav");
        fragment.webdavUserPreference.setText(USER);
        fragment.webdavPassPreference.setText(PASS);
        fragment.testWebdavPreference.performClick();
        assertEquals("WebDav链接格式不正确", ShadowToast.getTextOfLatestToast());
        fragment.webdavUrlPreference.setText(URL);
        // With a good URL but an empty password, the check stops at the credentials. The stored
        // url below is still empty, so neither failed click saved anything.
        fragment.webdavPassPreference.setText("");
        fragment.testWebdavPreference.performClick();
        assertEquals("请填写正确的用户名和密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreferences.getWebdavConfig().get("url"));

        fragment.webdavPassPreference.setText(PASS);
        fragment.webdavSubDirPreference.setText(dir);
        // With every field valid, the click saves the config under the keys url, dir, user and
        // pass.
        fragment.testWebdavPreference.performClick();

        HashMap config = AppPreferences.getWebdavConfig();
        assertEquals(URL, config.get("url"));
        assertEquals(dir, config.get("dir"));
        assertEquals(USER, config.get("user"));
        assertEquals(PASS, config.get("pass"));
        // callChangeListener returns the listener's verdict. The summary shows one star per
        // character: three for abc and six for secret.
        assertTrue(fragment.webdavPassPreference.callChangeListener("abc"));
        assertEquals("***", fragment.webdavPassPreference.getSummary().toString());
        assertTrue(fragment.backupPassPreference.callChangeListener("secret"));
        assertEquals("******", fragment.backupPassPreference.getSummary().toString());
    }

    @Test
    public void anEncryptedBackupIsUploadedRestoredAndAppliedAtTheNextStart() throws Exception {
        // A value set before the backup, so that the restored file can be told apart from the
        // change made after it.
        AppPreferences.prefs.edit().putString("customUserName", "before").commit();
        BackupFragment fragment = openWithAccount("secret");
        backUp(fragment);
        // A successful backup records a nonzero lastBackupTime and deletes the local archive from
        // the external cache.
        assertNotEquals(0L, AppPreferences.prefs.getLong("lastBackupTime", 0));
        assertFalse("local archive removed", new File(PathUtils.getExternalAppCachePath(), backupName).exists());
        AppPreferences.prefs.edit().putString("customUserName", "changed after the backup").commit();

        restore(fragment);

        assertEquals("请重启应用以完成恢复", ShadowToast.getTextOfLatestToast());
        // The extracted archive lies under restore/ in the internal cache and holds the
        // preferences file. The downloaded restore.zip must already be gone.
        File restored = new File(PathUtils.getInternalAppCachePath(), "restore/shared_prefs/BrownMusic.xml");
        assertTrue(restored.exists());
        assertFalse(new File(PathUtils.getExternalAppCachePath(), "restore.zip").exists());

        // The next start: pending preference writes reach the disk before the process ends, then
        // MusicPlayer.onCreate moves the restored files over the app's own.
        // every pending preference write reaches the disk (writes run in order, and commit waits
        // for its own) before the process would end
        AppPreferences.prefsEditor.commit();
        // The app's own preferences file, which the restore is expected to replace.
        File prefsPath = new File(app.getDataDir(), "shared_prefs/BrownMusic.xml");
        app.onCreate();
        // Once onCreate has applied it, the restore folder no longer exists.
        assertFalse(new File(PathUtils.getInternalAppCachePath(), "restore").exists());
        // the next process reads the preferences file that the restore put in place
        String prefsFile = new String(java.nio.file.Files.readAllBytes(prefsPath.toPath()));
        // The file's text is the assert message, so a failure shows what was read. before, rather
        // than the later value, proves that the backup copy won.
        assertTrue(prefsFile, prefsFile.contains("<string name=\"customUserName\">before</string>"));
    }

    @Test
    public void anArchiveThatCannotBeWrittenIsReportedAndTheButtonComesBack() throws Exception {
        BackupFragment fragment = openWithAccount("");
        // a folder stands where the archive is written
        assertTrue(new File(PathUtils.getExternalAppCachePath(), backupName).mkdirs());
        // Writing the archive fails at once, so the row is enabled again without any wait, the
        // toast starts with the backup-failed text, and nothing reaches the server.
        fragment.backupPreference.performClick();
        assertTrue(fragment.backupPreference.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("备份失败"));
        assertNull(WebDavTestServer.get(dir + "/" + backupName));
    }

    @Test
    public void aWrongBackupPasswordIsReportedAndNothingIsRestored() throws Exception {
        BackupFragment fragment = openWithAccount("secret");
        backUp(fragment);
        // A backup password changed after the upload makes the restore use a different key from
        // the one the archive was made with.
        fragment.backupPassPreference.setText("other");

        restore(fragment);

        // The wrong-password toast. Neither the extracted preferences nor the downloaded zip is
        // left behind.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(PathUtils.getInternalAppCachePath(), "restore/shared_prefs/BrownMusic.xml").exists());
        assertFalse(new File(PathUtils.getExternalAppCachePath(), "restore.zip").exists());
    }
}
