package com.valrerel.musicplayer.utils;

import java.util.HashSet;

/**
 * Keeps one background load per path and kind: the first ask registers the load, later asks see
 * it pending until SongTaskTool has finished it.
 */
public abstract class RepeatTaskCoordinator {
    private static final HashSet<String> pending = new HashSet<>();

    public static synchronized boolean hasPendingRepeatTask(String path, String kind) {
        return !pending.add(kind + ":" + path);
    }

    public static synchronized void finishRepeatTask(String path, String kind) {
        pending.remove(kind + ":" + path);
    }
}
