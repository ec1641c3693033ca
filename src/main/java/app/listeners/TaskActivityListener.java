/*
 * Holds a TaskActivity reference as its TaskListener and overrides no callbacks here.
 */
package app.listeners;

import com.valrerel.musicplayer.activities.TaskActivity;
import com.valrerel.musicplayer.utils.TaskListener;

public final class TaskActivityListener implements TaskListener {
    public final TaskActivity activity;

    public TaskActivityListener(TaskActivity activity) {
        this.activity = activity;
    }
}
