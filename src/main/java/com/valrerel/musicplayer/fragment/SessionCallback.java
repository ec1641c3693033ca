package com.valrerel.musicplayer.fragment;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.ResultCallback;

/**
 * Answer of the device check asked for when "isLockSettings" is switched on. The change listener
 * refused the change, so the switch moves only here: a passed check stores the lock, and the
 * fragment's preference listener then ticks the box. A failed check leaves it off.
 */
public final class SessionCallback implements ResultCallback {
    public final int kind;
    public final PreferenceChangeListener listener;

    public SessionCallback(int kind, PreferenceChangeListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void onResult(Object data) {
        // Only Boolean.TRUE stores the lock. False, null or any other value writes nothing, so the
        // switch stays off.
        if (Boolean.TRUE.equals(data)) {
            AppPreferences.prefsEditor.putBoolean("isLockSettings", true).apply();
        }
    }
}
