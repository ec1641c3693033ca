/*
 * Declares an empty marker interface with no methods.
 */
package com.valrerel.musicplayer.utils;

public interface ConfigMarker {
}
