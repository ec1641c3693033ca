package com.valrerel.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.playback.MpvPlayer;
import musicserver.OwnServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An audio file opened from another app (a VIEW intent) is shown and played through MusicService,
 * whose session gets the controller calls through SessionBridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Controls.class})
public class OpenFileActivityTest {
    /** MpvPlayer.finalize clears the process-wide player state: the players of earlier tests are kept. */
    private static final List<Object> players = new ArrayList<>();

    private Application app;
    private String path;
    // Bound in setUp; the first test reads its player and media session to see what the play
    // button did.
    private MusicService service;
    private Intent view;

    @Before
    public void setUp() throws Exception {
        // Reset before the service is bound, so the shadowed session classes start each test from
        // SessionBridge's reset state.
        SessionBridge.reset();
        app = RuntimeEnvironment.getApplication();
        // what the app's Application does at start
        AppPreferences.init(app);
        // The name has a "Singer - Opened" form, and the first test expects the title view to show
        // "Opened", the part after " - ".
        path = OwnServerTestSupport.writeMp3(new File(app.getFilesDir(), "Singer - Opened.mp3"), 2).getAbsolutePath();
        service = OwnServerTestSupport.bindMusicService(app);
        view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
    }

    @After
    public void keepPlayer() {
        // An @After method runs even when the test fails, so each test's player is added to the
        // static list.
        players.add(MpvPlayer.instance);
    }

    @Test
    public void openedFilePlays() {
        // Granted before the activity is built, so setup finds the permission already held instead
        // of asking for it as in the second test.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        try (ActivityController<OpenFileActivity> controller = Robolectric.buildActivity(OpenFileActivity.class, view).setup()) {
            OpenFileActivity activity = controller.get();
            // idleFor advances the paused looper clock by 100 ms and runs everything due by then,
            // including tasks posted with a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("Opened", ((TextView) activity.findViewById(R.id.infoTitle)).getText().toString());

            activity.findViewById(R.id.play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(path, service.player.mediaUrl);
            assertEquals(PlaybackStateCompat.STATE_PLAYING, service.mediaSession.getController().getPlaybackState().getState());
            Intent main = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(0, main.getIntExtra("pageId", -1));

            // One more second of looper time lets the delayed finish run; the activity was not
            // asserted as finishing before this.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void refusedPermissionLeadsToTheSettingsAndClosesWithoutIt() {
        // No grant this time, so setup makes the activity request READ_MEDIA_AUDIO, which
        // Robolectric records but does not answer.
        try (ActivityController<OpenFileActivity> controller = Robolectric.buildActivity(OpenFileActivity.class, view).setup()) {
            OpenFileActivity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals("android.permission.READ_MEDIA_AUDIO", request.requestedPermissions[0]);
            // The refusal is delivered by hand through the activity's own callback, as the system
            // would after a denied prompt.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("需要读取音频的权限才能播放", ShadowToast.getTextOfLatestToast());
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

            // Returning from the settings screen with RESULT_CANCELED leaves the permission still
            // missing, so the activity gives up.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // The info fragment never created its view, so nothing about the file was shown.
            assertEquals(null, activity.infoFragment.getView());
        }
    }
}
