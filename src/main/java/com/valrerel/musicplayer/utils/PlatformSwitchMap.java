/*
 * Lookup table from a Platform ordinal to a fixed case number: PLAIN gives 1, NETEASE 2 and
 * BILIBILI 3.
 */
package com.valrerel.musicplayer.utils;

public abstract class PlatformSwitchMap {
    /**
     * The array is sized by the current enum. Each assignment is guarded, so a missing constant
     * leaves its slot at 0 instead of failing class initialization.
     */
    public final static int caseByOrdinal[] = new int[Platform.values().length];

    static {
        try {
            caseByOrdinal[Platform.PLAIN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            caseByOrdinal[Platform.NETEASE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            caseByOrdinal[Platform.BILIBILI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
