/*
 * Outcome flag; WebDavTask maps its Boolean result to SUCCEED or FAILED.
 */
package com.valrerel.musicplayer.utils;

public enum TaskState {
    SUCCEED, FAILED
}
