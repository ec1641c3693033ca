package com.valrerel.musicplayer.fragment;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.ResultCallback;

/**
 * Answer of the device check asked for by "unLockSettings". A passed check stores the settings as
 * unlocked and builds the screen again, which then shows the lock switch and enables the locked
 * fields; a failed check changes nothing.
 */
public final class BackupAuthCallback implements ResultCallback {
    public final BackupClickListener listener;

    public BackupAuthCallback(BackupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object data) {
        // Only a Boolean true passes; null or any other value leaves the settings locked.
        if (Boolean.TRUE.equals(data)) {
            AppPreferences.prefsEditor.putBoolean("isLockSettings", false).apply();
            // Recreating the activity builds the screen again from the stored flag.
            listener.fragment.requireActivity().recreate();
        }
    }
}
