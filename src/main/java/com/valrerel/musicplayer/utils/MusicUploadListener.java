/*
 * Upload listener for the music half of a Data.Task: it writes progress and state, records the
 * returned song id, appends a line to brief, and posts message 200 to
 * UploadTaskManager.mainHandler after every event.
 */
package com.valrerel.musicplayer.utils;

import android.os.Message;

import com.valrerel.musicplayer.models.Data;

public final class MusicUploadListener implements UploadProgressListener {
    public final Data.Task task;
    public MusicUploadListener(Data.Task task) {
        this.task = task;
    }
    @Override
    public void onProgress(long max, long now) {
        // 计算上传百分比
        int percent = (int) (now * 100 / max);
        task.progress = percent;
        // 更新 UI
        Message msg = new Message();
        msg.what = 200;
        UploadTaskManager.mainHandler.sendMessage(msg);
    }
    @Override
    public void onFailure(String errorMsg) {
        Data.Task task = this.task;
        task.brief += "\nMusic upload fail:"+errorMsg;
        task.state = Data.Task.ERROR;
        if (task.isAllDone()) {
            UploadTaskManager.completeTask(task);
        }
        Message msg = new Message();
        msg.what = 200;
        UploadTaskManager.mainHandler.sendMessage(msg);
    }
    @Override
    public void onComplete(int musicId) {
        // The id comes from UploadResultHandler and is 0 when the reply's data could not be read
        // as a number.
        task.songid = musicId;
        task.brief = task.brief + "\nMusic upload success";
        task.state = Data.Task.COMPLETED;
        if (task.isAllDone()) {
            UploadTaskManager.completeTask(task);
        }
        Message msg = new Message();
        msg.what = 200;
        UploadTaskManager.mainHandler.sendMessage(msg);
    }
}
