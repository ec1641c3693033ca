/*
 * Opens a three-button confirm dialog when the cache-folder preference is clicked and wires each
 * button to a listener. The listeners follow the same order as the three labels: continue gets
 * CacheFolderDialogClickListener option 0 to pick a folder, cancel gets DialogDismissListener(2),
 * and defaults gets option 1 to reset the folder.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import app.listeners.DialogDismissListener;
import app.util.AppUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class CacheFolderPreferenceListener implements Preference.OnPreferenceClickListener {
    public final ToolsFragment fragment;

    public CacheFolderPreferenceListener(ToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        DialogUtils.showConfirmDialog(fragment.getContext(),
                AppUtils.getResourceStringOrDefault(R.string.changeCacheFolder),
                AppUtils.getResourceStringOrDefault(R.string.changeCacheFolder_tip), R.drawable.outline_offline_pin_24,
                AppUtils.getResourceStringOrDefault(R.string.continues),
                AppUtils.getResourceStringOrDefault(R.string.cancel),
                AppUtils.getResourceStringOrDefault(R.string.defaults),
                new CacheFolderDialogClickListener(this, 0), new DialogDismissListener(2),
                new CacheFolderDialogClickListener(this, 1));
        // Returning false reports the click as unhandled, so the Preference may still run its own
        // intent or fragment afterwards.
        return false;
    }
}
