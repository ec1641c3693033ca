/*
 * Retries a task by adding a new Data.Task to UploadTaskManager, built from the old task's URL,
 * auth, list name and song. The old task stays in whatever list holds it.
 */
package app.playqueue;

import android.view.View;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.UploadTaskManager;

public final class TaskRetryListener implements View.OnClickListener {

    public final TaskAdapter adapter;
    public final int position;

    public TaskRetryListener(TaskAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        TaskAdapter adapter = this.adapter;
        Data.Task task = (Data.Task) adapter.tasks.get(this.position);
        UploadTaskManager.addTask(new Data.Task(task.url, task.basicAuth, task.listName, task.song));
    }
}
