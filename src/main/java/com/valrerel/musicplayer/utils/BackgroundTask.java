package com.valrerel.musicplayer.utils;

import android.os.Handler;

import com.valrerel.musicplayer.fragment.TaskRunnable;
import com.valrerel.musicplayer.models.Song;

import app.playback.SongListStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's background tasks, one kind each.
 * 9: adds the songs at the given paths to the list chosen in the list dialog
 * (DialogUtils.currentListName), as the add-to-list worker does, and reports to the handler.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public BackgroundTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                List<Song> songs = new ArrayList<>();
                // first holds the paths as strings and second the handler that gets the report.
                // Each path is looked up in the song store, and the songs keep the order of the
                // paths.
                for (Object path : (List) first) {
                    songs.add(SongListStore.findSongByPath((String) path));
                }
                // The worker runs right here on this task's thread rather than on a new one, so
                // the report reaches the handler before this task ends.
                new TaskRunnable(null, songs, (Handler) second, 2).run();
                break;
            }
        }
    }
}
