/*
 * Deletes an upload task on click by dropping it from UploadTaskManager's uploading, paused and
 * completed lists, then restarting uploads, syncing the lists and redrawing the adapter.
 */
package app.playqueue;

import android.view.View;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.UploadTaskManager;

public final class TaskDeleteListener implements View.OnClickListener {

    public final TaskAdapter adapter;
    public final int position;

    public TaskDeleteListener(TaskAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        TaskAdapter adapter = this.adapter;
        Data.Task task = (Data.Task) adapter.tasks.get(this.position);
        // A task that is still uploading gives its slot back first, so startUploads can hand the
        // slot to a waiting task.
        if (task.isUploading()) {
            UploadTaskManager.availableSlots++;
        }
        UploadTaskManager.uploadingTasks.remove(task);
        UploadTaskManager.pausedTasks.remove(task);
        UploadTaskManager.completedTasks.remove(task);
        UploadTaskManager.startUploads();
        UploadTaskManager.syncTaskLists();
        adapter.notifyDataSetChanged();
    }
}
