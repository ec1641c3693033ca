/*
 * Copies each tick of a multi-choice dialog into the shared boolean array, indexed by item
 * position, so a later button handler can read the choices.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;

public final class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedItemsListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
