package com.valrerel.brownmusic.mpvl;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.valrerel.musicplayer.utils.AppPreferences;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric makes a new application for every test, but the app keeps some of its state in statics
 * (the preferences handle, utilcode's application; androidx FileProvider's paths by authority) that would
 * still point at the previous test's application and folders: they are forgotten before each test, as a new process starts without them.
 */
public final class FreshAppState implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AppPreferences.prefs = null;
        AppPreferences.prefsEditor = null;
        AppPreferences.initialized = false;
        try {
            Field app = Utils.class.getDeclaredField("sApp");
            app.setAccessible(true);
            app.set(null, null);
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
