/*
 * Turns swipe paging on the main activity's ViewPager on or off to match a switch preference.
 */
package com.valrerel.musicplayer.fragment;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.valrerel.musicplayer.activities.MainActivity;

public final class UserInputToggleListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        // MainActivity.instance must already be set, and newValue must be a Boolean for this cast.
        // Returning true always lets the preference save it.
        MainActivity.instance.viewPager.setUserInputEnabled((boolean) newValue);
        return true;
    }
}
