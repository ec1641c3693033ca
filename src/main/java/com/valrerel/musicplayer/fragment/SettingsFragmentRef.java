/*
 * Holds a SettingsFragment so it can be passed where a ConfigMarker is expected; it adds no
 * behaviour.
 */
package com.valrerel.musicplayer.fragment;

import com.valrerel.musicplayer.utils.ConfigMarker;

public final class SettingsFragmentRef implements ConfigMarker {
    public final SettingsFragment fragment;

    public SettingsFragmentRef(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
