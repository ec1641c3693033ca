/*
 * Lists five states that a lyric load can be in.
 */
package com.valrerel.musicplayer.utils;

public enum LyricState {
    READY,
    LOADING,
    COMPLETED,
    WAITING,
    ERROR
}
