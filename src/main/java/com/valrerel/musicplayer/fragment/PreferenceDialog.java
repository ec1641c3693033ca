/*
 * A preference dialog fragment that does nothing when closed, whichever button dismissed it.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.PreferenceDialogFragmentCompat;

public final class PreferenceDialog extends PreferenceDialogFragmentCompat {
   @Override
   public final void onDialogClosed(boolean positiveResult) {
   }
}
