/*
 * Stand-in for DefenseCrash's handler interface (see DefenseCrash in this folder).
 */
package com.android.tony.defenselib;

public interface IExceptionHandler {
    void onCaughtException(Thread thread, Throwable throwable);
}
