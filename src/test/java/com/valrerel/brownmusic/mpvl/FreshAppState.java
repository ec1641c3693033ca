package com.valrerel.brownmusic.mpvl;

import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.valrerel.musicplayer.utils.AppPreferences;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric makes a new application for every test, but the app keeps some of its state in statics
 * (the preferences handle, utilcode's application; androidx FileProvider's paths by authority; AppCompat's night mode
 * and its list of live activities, which a night-mode change re-creates) that would
 * still point at the previous test's application and folders: they are forgotten before each test, as a new process starts without them.
 * The host's external storage is mounted, as on a phone (Robolectric's default is unmounted, which would put the app's
 * cache and logs at the machine's root); this plugin also runs for the start command, StartApp.
 */
public final class FreshAppState implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // With these cleared, AppPreferences.init opens the preferences of the new application
        // instead of reusing the old handle.
        AppPreferences.prefs = null;
        AppPreferences.prefsEditor = null;
        AppPreferences.initialized = false;
        // This is set while the application state is set up, before any test code asks for the
        // cache path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // A field that cannot be found stops the test with IllegalStateException instead of
            // letting it run on the previous application.
            Field app = Utils.class.getDeclaredField("sApp");
            app.setAccessible(true);
            app.set(null, null);
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
            // Each test starts from the default mode, whatever an earlier test chose.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
