/*
 * Turns the floating lyric on or off by broadcasting an action made of the app's package name plus
 * .OPEN_LYRIC when the switch goes on, or .CLOSE_LYRIC when it goes off.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.PermissionUtils;

import app.util.AppUtils;

public final class LyricFloatSwitchListener implements Preference.OnPreferenceChangeListener {
    public final ToolsFragment toolsFragment;

    public LyricFloatSwitchListener(ToolsFragment toolsFragment) {
        this.toolsFragment = toolsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        Intent intent;
        ToolsFragment toolsFragment = this.toolsFragment;
        if (((Boolean) obj).booleanValue()) {
            // Without overlay permission, a toast asks for it and returning false rejects the
            // change. The switch stays off and no open broadcast is sent.
            if (!PermissionUtils.canDrawOverlays(toolsFragment.getContext())) {
                DialogUtils.showToast(toolsFragment.getContext(), AppUtils.getResourceStringOrDefault(R.string.floatPermission));
                return false;
            }
            intent = new Intent(toolsFragment.getContext().getPackageName() + ".OPEN_LYRIC");
            toolsFragment.getActivity().sendBroadcast(intent);
        } else {
            intent = new Intent(toolsFragment.getContext().getPackageName() + ".CLOSE_LYRIC");
            toolsFragment.getActivity().sendBroadcast(intent);
        }
        // Both broadcast paths accept the new value.
        return true;
    }
}
