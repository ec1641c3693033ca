/*
 * Button handler for the exit confirmation dialog on the options screen. Mode 0 closes the dialog.
 * Any other mode starts MainActivity with the boolean extra "exit" set to true.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrerel.musicplayer.activities.MainActivity;

public final class OptionExitDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 marks the cancel button; every other value takes the exit path.
     */
    public final int mode;
    public final OptionExitAppClickListener holder;

    public OptionExitDialogClickListener(OptionExitAppClickListener holder1, int mode) {
        this.mode = mode;
        this.holder = holder1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent;
        switch (this.mode) {
            case 0:
                //cancel close
                dialog.dismiss();
                break;
            default:
                // The intent is built from the holder's fragment activity and started through that
                // fragment.
                intent = new Intent(this.holder.fragment.getActivity(), MainActivity.class);
                intent.putExtra("exit", true);
                this.holder.fragment.startActivity(intent);
        }
    }
}
