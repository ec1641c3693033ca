/*
 * Single-method callback that WebDavTask calls from onPostExecute with its TaskResult.
 */
package com.valrerel.musicplayer.utils;

import codec.TaskResult;

public interface TaskCallback {
    void onResult(TaskResult result);
}
