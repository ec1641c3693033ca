/*
 * Upload callbacks: progress as total then current, completion with an id, or failure message.
 */
package com.valrerel.musicplayer.utils;

/*
    监听上传进度
 */
public interface UploadProgressListener {
    void onProgress(long total, long current);
    void onComplete(int musicId);
    void onFailure(String errorMsg);
}
