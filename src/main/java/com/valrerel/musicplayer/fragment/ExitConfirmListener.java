/*
 * Asks for confirmation before leaving the app from the backup screen. A click opens a dialog with
 * confirm and cancel buttons, and each button gets an ExitConfirmDialogListener.
 */
package com.valrerel.musicplayer.fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;

public final class ExitConfirmListener implements Preference.OnPreferenceClickListener {
    public final BackupFragment fragment;

    public ExitConfirmListener(BackupFragment fragment1) {
        this.fragment = fragment1;
    }

    //exitApp
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The two button listeners differ only in their mode number: 1 for the positive confirm
        // button and 0 for the neutral cancel button. The dialog is built from the fragment's
        // current context.
        AlertDialog dialog = new AlertDialog.Builder(this.fragment.getContext()).setIcon(R.drawable.round_exit_to_app_24)
                .setTitle(R.string.exitApp)
                .setMessage(R.string.sure_to_exit)
                .setPositiveButton(R.string.confirm, new ExitConfirmDialogListener(this,1))
                .setNeutralButton(R.string.cancel, new ExitConfirmDialogListener(this,0)).create();
        dialog.show();
        return false;
    }
}
