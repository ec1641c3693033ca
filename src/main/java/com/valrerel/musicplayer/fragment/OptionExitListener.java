/*
 * Finishes the activity that hosts the options fragment when the exit preference is clicked,
 * returning false so the click is not consumed.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

//exit
public final class OptionExitListener implements Preference.OnPreferenceClickListener {
    public final OptionFragment fragment;

    public OptionExitListener(OptionFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.fragment.getActivity().finish();
        return false;
    }
}
