/*
 * Empty type held in UploadTaskManager's listeners, which are told when tasks change.
 */
package com.valrerel.musicplayer.utils;

public interface TaskListener {
}
