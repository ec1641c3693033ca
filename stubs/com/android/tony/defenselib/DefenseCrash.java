/*
 * Stand-in for the DefenseCrash crash catcher (com.android.tony.defenselib), which no registry serves.
 * It keeps only what the app calls: initialize, install and unInstall. An uncaught exception on any
 * thread is handed to the installed handler instead of ending the process.
 */
package com.android.tony.defenselib;

import android.content.Context;

public final class DefenseCrash {
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void install(IExceptionHandler handler) {
        if (!initialized) {
            throw new IllegalStateException("DefenseCrash.initialize must be called first");
        }
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handler.onCaughtException(thread, throwable));
    }

    public static void unInstall() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }
}
