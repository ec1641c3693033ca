/*
 * Result hook for a config fetch. The default body ignores the outcome, so implementers override
 * it only when needed.
 */
package com.valrerel.musicplayer.utils;

public interface ConfigCallback {
    default void onResult(boolean success) {}
}
