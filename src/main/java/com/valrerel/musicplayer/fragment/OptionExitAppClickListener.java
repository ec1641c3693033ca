/*
 * Asks for confirmation before leaving the app when the exit preference is clicked. The confirm
 * button gets OptionExitDialogClickListener kind 1 and the neutral cancel button gets kind 0.
 * Returning false leaves the click unhandled, so the preference's own handling still runs.
 */
package com.valrerel.musicplayer.fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;

public final class OptionExitAppClickListener implements Preference.OnPreferenceClickListener {
    public final OptionFragment fragment;

    public OptionExitAppClickListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getContext()).setIcon(R.drawable.round_exit_to_app_24)
                .setTitle(R.string.exitApp).setMessage(R.string.sure_to_exit)
                .setPositiveButton(R.string.confirm, new OptionExitDialogClickListener(this, 1))
                .setNeutralButton(R.string.cancel, new OptionExitDialogClickListener(this, 0))
                .create().show();
        return false;
    }
}
