/*
 * When a result arrives, builds a new Song from the stored one and sets its mPath to the result.
 * It then adds a Data.Task for it under DialogUtils.currentListName through
 * UploadTaskManager.addTask.
 */
package com.valrerel.musicplayer.utils;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;

public final class SongTaskCallback implements ResultCallback {
    public final Song song;
    public final String taskId;
    public final String taskName;

    public SongTaskCallback(Song song, String taskId, String taskName) {
        this.song = song;
        this.taskId = taskId;
        this.taskName = taskName;
    }

    @Override
    public final void onResult(Object result) {
        // The result must be a String, or this cast throws ClassCastException.
        String r = (String) result;
        Song song1 = new Song(song);
        song1.mPath = r;
        UploadTaskManager.addTask(new Data.Task(taskId, DialogUtils.currentListName, song1, taskName));
    }
}
