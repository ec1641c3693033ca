/*
 * Checks application-level start-up behaviour of MusicPlayer. A throwable given to the default
 * uncaught-exception handler must record the crash in the preferences, write a log file under the
 * external app cache, and start ErrorMsgActivity. Re-running onCreate with different "greyDate"
 * sets must switch UpdateChecker.greyMode on or off depending on whether today's month and day are
 * in the set.
 */
package com.valrerel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;

import com.blankj.utilcode.util.PathUtils;
import com.valrerel.musicplayer.activities.ErrorMsgActivity;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Test
    public void uncaughtExceptionIsLoggedAndShown() {
        MusicPlayer app = (MusicPlayer) RuntimeEnvironment.getApplication();
        // Calls the handler the application installed directly, on the test thread, instead of
        // letting a real thread die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertTrue(AppPreferences.prefs.getBoolean("lastCrash", false));
        assertEquals("java.lang.IllegalStateException: boom", AppPreferences.prefs.getString("lastErrorBrief", "null"));
        // The log file name is stored in the preferences, and the file is looked for in the log
        // folder of the external app cache path.
        File log = new File(PathUtils.getExternalAppCachePath() + "/log/" + AppPreferences.prefs.getString("lastErrorLog", "null"));
        assertTrue(log.isFile());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorMsgActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void greyDatesTurnOnGreyscaleOnlyOnThoseDays() {
        MusicPlayer app = (MusicPlayer) RuntimeEnvironment.getApplication();
        // Today as month and day, for example "0305" for 5 March, the same form the "greyDate" set
        // holds.
        String today = (String) DateFormat.format("MMdd", System.currentTimeMillis());

        AppPreferences.prefsEditor.putStringSet("greyDate", Collections.singleton(today)).commit();
        app.onCreate();
        assertTrue(UpdateChecker.greyMode);

        // Picks a day that can never be today: "0101", or "0102" when today is 1 January.
        String otherDay = today.equals("0101") ? "0102" : "0101";
        AppPreferences.prefsEditor.putStringSet("greyDate", Collections.singleton(otherDay)).commit();
        app.onCreate();
        assertFalse(UpdateChecker.greyMode);

        // an empty set never greys, even with the Qingming marker absent
        AppPreferences.prefsEditor.putStringSet("greyDate", Collections.emptySet()).commit();
        app.onCreate();
        assertFalse(UpdateChecker.greyMode);
    }
}
