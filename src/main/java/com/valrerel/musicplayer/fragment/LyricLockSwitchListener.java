/*
 * Locks or unlocks the floating lyric by broadcasting the package name plus .LOCK_LYRIC when the
 * switch goes on, or .UNLOCK_LYRIC when it goes off. The change is always accepted.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

public final class LyricLockSwitchListener implements Preference.OnPreferenceChangeListener {
    public final ToolsFragment toolsFragment;

    public LyricLockSwitchListener(ToolsFragment toolsFragment) {
        this.toolsFragment = toolsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        ToolsFragment toolsFragment = this.toolsFragment;
        Intent intent = ((Boolean) obj).booleanValue() ? new Intent(toolsFragment.getContext().getPackageName() + ".LOCK_LYRIC") : new Intent(toolsFragment.getContext().getPackageName() + ".UNLOCK_LYRIC");
        toolsFragment.getActivity().sendBroadcast(intent);
        return true;
    }
}
