/*
 * Upload listener for the lyric half of a Data.Task: it writes progress2 and state2, appends a
 * line to brief, and posts message 200 to UploadTaskManager.mainHandler after every event.
 */
package com.valrerel.musicplayer.utils;

import android.os.Message;

import com.valrerel.musicplayer.models.Data;

public final class LyricUploadListener implements UploadProgressListener {
    public final Data.Task task;
    public LyricUploadListener(Data.Task task) {
        this.task = task;
    }

    @Override
    public void onProgress(long max, long now) {
        // 计算上传百分比
        int percent = (int) (now * 100 / max);
        task.progress2 = percent;
        // 更新 UI
        Message msg = new Message();
        msg.what = 200;
        UploadTaskManager.mainHandler.sendMessage(msg);
    }
    @Override
    public void onFailure(String errorMsg) {
        Data.Task task = this.task;
        task.brief += "\nLyric upload fail:" + errorMsg;
        task.state2 = Data.Task.ERROR;
        // Completion is handed to UploadTaskManager only when task.isAllDone() is true after
        // state2 has been set.
        if (task.isAllDone()) {
            UploadTaskManager.completeTask(task);
        }
        Message msg = new Message();
        msg.what = 200;
        UploadTaskManager.mainHandler.sendMessage(msg);
    }

    @Override
    public void onComplete(int musicId) {
        task.brief = task.brief + "\nLyric upload success";
        task.state2 = Data.Task.COMPLETED;
        if (task.isAllDone()) {
            UploadTaskManager.completeTask(task);
        }
        Message msg = new Message();
        msg.what = 200;
        UploadTaskManager.mainHandler.sendMessage(msg);
    }
}
