/*
 * Drives the server settings dialog end to end against a local MusicServer started in a temporary
 * folder. setUp stores the member name first, starts the server, binds the music service, builds
 * MainActivity and then the settings page, and opens the dialog. The dialog is taken from
 * DialogUtils.dialog. Each test types a URL, clicks connect and waits for the info block. The
 * tests then read the info text, button states and stored ServerSettings, covering a fresh
 * registration, a minimum-app refusal and an unreachable server.
 */
package com.valrerel.musicplayer.utils;

import static musicserver.OwnServerTestSupport.bindMusicService;
import static musicserver.OwnServerTestSupport.storeMember;
import static musicserver.OwnServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.SettingsActivity;
import com.valrerel.musicplayer.fragment.SettingsFragment;
import com.valrerel.musicplayer.models.Data;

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

import java.io.IOException;

/**
 * The server dialog of the settings page (SettingsFragment.showServerSettingDialog): connect shows
 * the server's info for the member's name, register makes the name known there, confirm signs in
 * and stores the token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServer server;
    private SettingsFragment fragment;
    private AlertDialog dialog;

    @Before
    public void setUp() throws IOException {
        // The dialog shows the stored member's name, so it must be stored before the dialog is
        // built for "tester" to appear in the info.
        storeMember(RuntimeEnvironment.getApplication(), "tester");
        server = MusicServer.startIn(tmp.newFolder("server"));
        // The settings page is opened from the main screen, which the server switch reloads.
        bindMusicService(RuntimeEnvironment.getApplication());
        // MainActivity must exist first, because turning the server on reloads it.
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("settingId", 0)).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.showServerSettingDialog();
        // showServerSettingDialog does not return the dialog; DialogUtils keeps the last one it
        // built.
        dialog = DialogUtils.dialog;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private String info() {
        return ((TextView) view(R.id.serverInfo)).getText().toString();
    }

    /**
     * The info layout turns visible only once the connect request has answered, so waiting on it
     * covers both success and failure.
     */
    private void connect(String url) {
        ((EditText) view(R.id.serverUrl)).setText(url);
        view(R.id.connectServer).performClick();
        waitFor("the server info", () -> view(R.id.serverInfo_l).getVisibility() == View.VISIBLE);
    }

    @Test
    public void connectShowsTheServerInfoThenRegisterAndConfirmSignIn() {
        connect(server.url());
        assertTrue(info(), info().startsWith("音乐服务器（替身）\n服务器地址：" + server.url()));
        assertTrue(info(), info().contains("用户名：tester\n用户等级：不存在"));
        // an unknown name may only register
        assertEquals(View.VISIBLE, view(R.id.serverInviteCode_l).getVisibility());
        // Confirm stays disabled until the name is registered, because an unknown user cannot sign
        // in.
        assertFalse(view(R.id.dialog_button_confirm).isEnabled());

        ((EditText) view(R.id.serverInviteCode)).setText("welcome");
        view(R.id.register).performClick();
        waitFor("the info after registering", () -> info().contains("用户等级：管理员"));
        assertEquals(View.GONE, view(R.id.serverInviteCode_l).getVisibility());
        assertTrue(view(R.id.dialog_button_confirm).isEnabled());

        view(R.id.dialog_button_confirm).performClick();
        waitFor("the sign-in", () -> !dialog.isShowing());
        MusicServer.User user = server.users.get("tester");
        Data.ServerSettings settings = AppPreferences.getServerSettings();
        assertEquals(server.url(), settings.url);
        assertEquals(server.url(), settings.serverUrl);
        assertEquals(MusicServer.SID, settings.sid);
        assertEquals(user.token, settings.token);
        assertEquals(32, settings.token.length());
        // The info showed 管理员 after registering, and the stored level for it is 0. The web
        // password comes from the server's user record.
        assertEquals(0, settings.level);
        assertEquals(user.wpw, settings.wpw);
        // The summary masks the 32-character token: it keeps the first 8 and last 8 characters
        // (substring(24)) and replaces the middle 16 with asterisks.
        assertEquals(server.url() + "\nwebpwd:" + user.wpw + "\ntoken:" + user.token.substring(0, 8) + "****************"
                + user.token.substring(24), fragment.webServerUrlPreference.getSummary().toString());
        // an admin gets the admin-mode switch, and the server is in use
        assertTrue(fragment.serverAdminModePreference.isVisible());
        assertTrue(fragment.useServerPreference.isChecked());
        assertTrue(AppPreferences.prefs.getBoolean("isUseServer", false));
    }

    @Test
    public void aServerThatNeedsANewerAppOnlySaysSo() {
        // Raising the server's minimum above the app's version makes connect report only the
        // mismatch. The message quotes both numbers, and neither confirm nor registration is
        // offered.
        server.minApp = 300;
        connect(server.url());
        assertTrue(info(), info().endsWith("\n\n当前APP(275)不满足该服务器最低版本要求(300)，请升级最新版APP！"));
        assertFalse(view(R.id.dialog_button_confirm).isEnabled());
        assertEquals(View.GONE, view(R.id.serverInviteCode_l).getVisibility());
    }

    @Test
    public void wrongServerUrlShowsTheFailure() {
        String url = server.url();
        // Stopping the server before connecting makes the request fail outright. The URL is read
        // first because it belongs to the running instance.
        server.stop();
        connect(url);
        assertEquals("获取信息失败（无法连接服务器）", info());
        assertFalse(view(R.id.dialog_button_confirm).isEnabled());
        assertTrue(view(R.id.connectServer).isEnabled());
        assertTrue(view(R.id.serverUrl).isEnabled());
        // A failed connect leaves the stored token empty, and the URL field and connect button
        // stay enabled for another try.
        assertEquals("", AppPreferences.getServerSettings().token);
    }
}
