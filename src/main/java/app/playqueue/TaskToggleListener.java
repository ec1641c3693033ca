/*
 * Pauses or resumes one upload task on click, moving it between UploadTaskManager's uploading and
 * paused lists, then starting uploads and syncing the lists. Tasks that are all done are left
 * alone, as are tasks not found in the list they are expected to be in.
 */
package app.playqueue;

import android.view.View;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.UploadTaskManager;

public final class TaskToggleListener implements View.OnClickListener {

    public final TaskAdapter adapter;
    public final int position;

    public TaskToggleListener(TaskAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        TaskAdapter adapter = this.adapter;
        if (((Data.Task) adapter.tasks.get(this.position)).isPaused()) {
            Data.Task task = (Data.Task) adapter.tasks.get(this.position);
            if (UploadTaskManager.pausedTasks.contains(task)) {
                UploadTaskManager.pausedTasks.remove(task);
                // Only parts whose state is PAUSED go back to READY; other parts, such as a
                // finished one, keep their state.
                if (task.state == Data.Task.PAUSED) {
                    task.state = Data.Task.READY;
                }
                if (task.state2 == Data.Task.PAUSED) {
                    task.state2 = Data.Task.READY;
                }
                UploadTaskManager.uploadingTasks.add(task);
                UploadTaskManager.startUploads();
                UploadTaskManager.syncTaskLists();
            }
        } else if (!((Data.Task) adapter.tasks.get(this.position)).isAllDone()) {
            Data.Task task = (Data.Task) adapter.tasks.get(this.position);
            if (UploadTaskManager.uploadingTasks.contains(task)) {
                UploadTaskManager.uploadingTasks.remove(task);
                // The slot is freed before startUploads so that another waiting task can take it.
                if (task.isUploading()) {
                    UploadTaskManager.availableSlots++;
                }
                // Every part at or above READY becomes PAUSED, and lower states are left as they
                // are.
                if (task.state >= Data.Task.READY) {
                    task.state = Data.Task.PAUSED;
                }
                if (task.state2 >= Data.Task.READY) {
                    task.state2 = Data.Task.PAUSED;
                }
                UploadTaskManager.pausedTasks.add(task);
                UploadTaskManager.startUploads();
                UploadTaskManager.syncTaskLists();
            }
        }
    }
}
