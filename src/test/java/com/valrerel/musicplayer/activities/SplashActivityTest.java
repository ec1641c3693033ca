/*
 * Robolectric tests of SplashActivity's gates before the main screen: the usage agreement, the
 * first config fetch failing, an inactivated config with its offline activation code, the
 * countdown to MainActivity, a downloaded update and the news board. Tests that are past the
 * agreement and activation set it up through behindTheGate, which stores an activated config with
 * a fresh update time. Some work runs off the main thread or over the network, so waitFor polls in
 * real time while idling the main looper. The news test starts a local VendorHost that serves the
 * news JSON and goes through the splash twice to check that a news item is shown only once.
 */
package com.valrerel.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.PathUtils;
import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.AccountFragment;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

import musicserver.OwnServerTestSupport;
import vendorhost.VendorHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 s in all, idling the main looper after
     * each sleep so results posted from other threads get handled. It returns silently on timeout,
     * so callers assert afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that already holds costs no
        // wait.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newUserAgreesAndMeetsTheNetworkGate() throws Exception {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity activity = controller.get();
            // the agreement comes first; the screen is not built yet
            AlertDialog agreement = latestDialog();
            assertNotNull(agreement);
            agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppPreferences.prefs.getBoolean("isAgreeInfoUse", false));
            // no config was ever fetched: the app tries the vendor host, which cannot be reached
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("更新配置时遇到问题，如您网络正常请试试官网能否正常打开，或前往吐个槽反馈", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.refreshCard.getVisibility());
            assertEquals(View.VISIBLE, activity.feedbackCard.getVisibility());
            assertEquals(View.VISIBLE, activity.websiteCard.getVisibility());
            // On a failed first fetch the splash stays and offers refresh, feedback and website
            // cards instead of starting another screen.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void inactivatedConfigShowsTheNoticeAndRefusesAnEmptyCode() {
        // A fresh lastServerConfigUpdate with no stored config leaves the default ServerConfig in
        // use, which is not activated.
        AppPreferences.prefsEditor.putBoolean("isAgreeInfoUse", true)
                .putLong("lastServerConfigUpdate", System.currentTimeMillis()).commit();
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            // The notice text is the default config's disableMsg.
            assertEquals(new Data.ServerConfig().disableMsg, ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
            assertEquals(View.VISIBLE, activity.refreshCard.getVisibility());

            // long press on the refresh card asks for an offline activation code
            activity.refreshCard.performLongClick();
            // The code field is emptied so the empty code is what gets checked, whatever the
            // dialog prefilled.
            DialogUtils.inputField.setText("");
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("授权码错误", ShadowToast.getTextOfLatestToast());
            // The refused code leaves the stored config inactive.
            assertTrue(!AppPreferences.getServerConfig().loadOnlineFlag);
        }
    }

    /** The test's own setup behind the activation gate: agreed, and an activated config stored now. */
    private static SharedPreferences.Editor behindTheGate(Data.ServerConfig config) {
        // Both flags are set so the splash treats the config as activated and enabled.
        config.loadOnlineFlag = true;
        config.enabled = true;
        // The editor is returned uncommitted so a test can add keys of its own before commit.
        return AppPreferences.prefsEditor.putBoolean("isAgreeInfoUse", true)
                .putString("ServerConfig", new Gson().toJson(config))
                .putLong("lastServerConfigUpdate", System.currentTimeMillis());
    }

    @Test
    public void activatedConfigCountsDownToTheMainScreen() throws Exception {
        behindTheGate(new Data.ServerConfig()).commit();
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity activity = controller.get();
            Intent[] started = new Intent[1];
            // The started intent is caught inside the lambda through a one-element array, since a
            // lambda can only capture effectively final locals.
            waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertNotNull(started[0]);
            assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Drains every intent started so far and counts the VIEW ones; because they are drained, the
     * next call counts only new starts.
     */
    private static int installerStarts(SplashActivity activity) {
        int count = 0;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) count++;
        }
        return count;
    }

    @Test
    public void aDownloadedUpdateIsOfferedOnceAndNotAgainOnReturn() throws Exception {
        // The stored version code and the APK file at apk/update.apk together make the update
        // count as downloaded.
        behindTheGate(new Data.ServerConfig()).putInt("lastDownloadVersionCode", 300).commit();
        File apk = new File(PathUtils.getExternalAppCachePath(), "apk/update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[16]);
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, installerStarts(controller.get()));
            // back from the installer without installing
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // Resuming again must not start the installer a second time.
            assertEquals(0, installerStarts(controller.get()));
        }
    }

    private static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Dialogs without a message view give "", so comparisons inside waitFor do not throw.
        return message == null ? "" : message.getText().toString();
    }

    /** From the launcher behind the gate to the main screen that the splash starts. */
    private static ActivityController<MainActivity> startFromSplash() throws Exception {
        try (ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup()) {
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
            // MainActivity is built from the intent the splash started, so it gets the splash's
            // extras; the splash controller is closed once this returns.
            return Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        }
    }

    @Test
    public void eachStartLoadsTheNewsQuietlyAndShowsANewOneOnce() throws Exception {
        VendorHost host = VendorHost.startDefault();
        try {
            Data.ServerConfig config = new Data.ServerConfig();
            config.newsUrl = host.url("/MusicPlayer/policy/newsboard.json");
            behindTheGate(config).commit();
            // MainActivity needs the music service bound before it starts.
            OwnServerTestSupport.bindMusicService(RuntimeEnvironment.getApplication());

            ActivityController<MainActivity> first = startFromSplash();
            // lastNewsUpdate turns positive once the news has been loaded, which is the signal
            // that the board dialog had its chance to appear.
            waitFor(() -> AppPreferences.prefs.getLong("lastNewsUpdate", 0) > 0);
            AlertDialog board = latestDialog();
            assertEquals("新版使用手册已上线，欢迎查看。", message(board));
            board.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Closing the board records the shown item's id, 3, so the same item is not shown
            // again on its own.
            assertEquals(3, AppPreferences.prefs.getInt("lastNewsId", -1));
            first.get().viewPager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            // "f2" is the tag a ViewPager2 fragment adapter gives the page with item id 2, here
            // the account page, whose news row now shows.
            assertEquals(View.VISIBLE, ((AccountFragment) first.get().getSupportFragmentManager().findFragmentByTag("f2")).newsLayout.getVisibility());
            first.pause().stop().destroy();

            // the next start: the same news shows no dialog, and its row stays
            AppPreferences.prefsEditor.putLong("lastNewsUpdate", 0).commit();
            MainActivity second = startFromSplash().get();
            waitFor(() -> AppPreferences.prefs.getLong("lastNewsUpdate", 0) > 0);
            // The latest dialog is still the first board, so the second start showed no dialog for
            // the same news.
            assertSame(board, latestDialog());
            second.viewPager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            AccountFragment account = (AccountFragment) second.getSupportFragmentManager().findFragmentByTag("f2");
            assertEquals(View.VISIBLE, account.newsLayout.getVisibility());

            // a tap on the row shows it again
            account.newsLayout.performClick();
            // A tap on the news row loads the news again, so the test waits for a new dialog with
            // the same text.
            waitFor(() -> latestDialog() != board && message(latestDialog()).equals(message(board)));
            assertNotSame(board, latestDialog());
            assertEquals(message(board), message(latestDialog()));
        } finally {
            // The host is stopped in finally so a failed assertion does not leave it running for
            // later tests.
            host.stop();
        }
    }
}
