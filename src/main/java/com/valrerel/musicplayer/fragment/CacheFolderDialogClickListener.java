/*
 * Handles the buttons of the cache-folder dialog that CacheFolderPreferenceListener builds,
 * choosing by the option fixed at construction. Option 0 asks the fragment's songListLauncher to
 * let the user pick a document tree, and any other option moves the cache folder back to
 * "default".
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;

public final class CacheFolderDialogClickListener implements DialogInterface.OnClickListener {
    public final int option;
    public final CacheFolderPreferenceListener owner;

    public CacheFolderDialogClickListener(CacheFolderPreferenceListener outer, int type) {
        this.option = type;
        this.owner = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (option) {
            case 0:
                // The picked tree is delivered to whatever callback songListLauncher was
                // registered with, not back to this listener.
                owner.fragment.songListLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
                return;
            default:
                owner.fragment.moveCacheFolder("default");
                return;
        }
    }
}
