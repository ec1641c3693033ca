/*
 * Shows a confirmation dialog when the exit preference is clicked. Confirm and Cancel each get an
 * ExitDialogClickListener that holds this listener as its owner and a different action code, and
 * that listener carries out the choice.
 */
package com.valrerel.musicplayer.fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;

public final class ExitAppClickListener implements Preference.OnPreferenceClickListener {
    public final AboutFragment fragment;

    public ExitAppClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getContext())
                .setIcon(R.drawable.round_exit_to_app_24)
                .setTitle(R.string.exitApp)
                .setMessage(R.string.sure_to_exit)
                .setPositiveButton(R.string.confirm, new ExitDialogClickListener(this, 1))
                .setNeutralButton(R.string.cancel, new ExitDialogClickListener(this, 0))
                .create().show();
        // Returning false leaves the click unconsumed, and the dialog is already showing by this
        // point.
        return false;
    }
}
