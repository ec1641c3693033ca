/*
 * Handles the buttons of an exit confirmation. Action 0 only closes the dialog; any other action
 * starts MainActivity with the boolean extra exit set to true.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrerel.musicplayer.activities.MainActivity;

public final class ExitConfirmDialogListener implements DialogInterface.OnClickListener{
    public final int action;
    public final ExitConfirmListener owner;

    public ExitConfirmDialogListener(ExitConfirmListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                dialog.dismiss();
                break;
            }
            default: {
                // This branch does not dismiss the dialog; acting on the exit extra is left to
                // MainActivity.
                Intent intent = new Intent(owner.fragment.getActivity(), MainActivity.class);
                intent.putExtra("exit", true);
                owner.fragment.startActivity(intent);
            }
        }
    }
}
