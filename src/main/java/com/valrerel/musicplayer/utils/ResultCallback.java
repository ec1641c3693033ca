/*
 * Single-method callback that hands back a result as an untyped Object.
 */
package com.valrerel.musicplayer.utils;

public interface ResultCallback {
    void onResult(Object data);
}
