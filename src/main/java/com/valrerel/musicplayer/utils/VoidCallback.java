/*
 * Callback with no arguments and no result, invoked through execute().
 */
package com.valrerel.musicplayer.utils;

public interface VoidCallback {
    void execute();
}
