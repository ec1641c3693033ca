/*
 * Asks the desktop lyric component to open its settings by sending a broadcast. This works only
 * when desktop lyrics are shown and not locked.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;
import android.widget.Toast;

import androidx.preference.Preference;

public final class LyricBroadcastListener implements Preference.OnPreferenceClickListener {
    public final ToolsFragment fragment;

    public LyricBroadcastListener(ToolsFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ToolsFragment toolsFragment = this.fragment;
        // If lyrics are hidden or the lock is on, a toast says "Please enable and unlock desktop
        // lyrics first" and no broadcast is sent.
        if (!toolsFragment.isShowLyricPref.isChecked() || toolsFragment.deskLyricLockPref.isChecked()) {
            Toast.makeText(toolsFragment.getContext(), "请先启用并解锁桌面歌词", Toast.LENGTH_SHORT).show();
            return true;
        }
        // The action name is the app's package name plus ".SETTING_LYRIC", so only receivers
        // registered for this package's action get it.
        Intent true_action = new Intent(this.fragment.getContext().getPackageName() + ".SETTING_LYRIC");
        this.fragment.getActivity().sendBroadcast(true_action);
        return true;
    }
}
