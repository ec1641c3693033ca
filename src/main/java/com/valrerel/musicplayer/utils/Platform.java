/*
 * Three platform values, whose ordinals PlatformSwitchMap maps to case numbers 1 to 3.
 */
package com.valrerel.musicplayer.utils;

public enum Platform {
    PLAIN,
    NETEASE,
    BILIBILI
}
