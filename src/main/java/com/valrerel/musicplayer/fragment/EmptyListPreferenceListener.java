/*
 * Click handler whose only effect is an unchecked exception thrown out of onPreferenceClick, so
 * the click never returns normally.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import java.util.ArrayList;

public final class EmptyListPreferenceListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // always throws IndexOutOfBoundsException
        new ArrayList<>().get(2);
        return false;
    }
}
