/*
 * Handles a button press in the exit confirmation dialog. It uses the action code fixed when it
 * was created and ignores the button index that the dialog passes in.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrerel.musicplayer.activities.MainActivity;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 means cancel, and any other value means exit.
     */
    public final int action;
    /**
     * The owner gives access to the fragment that is used to start the activity.
     */
    public final ExitAppClickListener owner;

    public ExitDialogClickListener(ExitAppClickListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            // Cancel only closes the dialog.
            case 0 -> dialogInterface.dismiss();
            default -> {
                // Exit is requested by relaunching MainActivity with the "exit" extra set to true,
                // so the shutdown itself is left to that activity.
                var intent = new Intent(owner.fragment.getActivity(), MainActivity.class);
                intent.putExtra("exit", true);
                owner.fragment.startActivity(intent);
            }
        }
    }
}
