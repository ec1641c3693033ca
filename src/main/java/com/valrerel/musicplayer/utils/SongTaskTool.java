package com.valrerel.musicplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;

import app.playback.BitmapCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Background loads for one song, run on the caller's (background) thread.
 */
public abstract class SongTaskTool {

    /**
     * kind "cover": downloads the song's cover URL, keeps it in the image cache when auto cache is
     * on, and hands it to the callback. A song without a known http(s) cover loads nothing.
     */
    public static void singleSongLoadTask(BitmapCallback callback, Song song, String kind) {
        // These early returns happen before the try, so finishRepeatTask is not called for them.
        // getCover must be non-null here, since matches runs on it.
        if (song == null || !kind.equals("cover") || !song.getCover().matches("^(https?)://.+")) {
            return;
        }
        String cover = song.getCover();
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cover).build()).execute()) {
            Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            if (bitmap != null && AppPreferences.getAutoCacheEnabled()) {
                MediaFileUtils.saveBitmap(MusicService.cacheKeyResolver.a(cover), bitmap);
            }
            // The callback gets null for a failed status or an undecodable image. It runs on this
            // same background thread.
            if (callback != null) callback.onBitmapReady(bitmap);
        } catch (Exception e) {
            if (callback != null) callback.onBitmapReady(null);
        } finally {
            // Runs after success and failure alike, releasing the cover:url key so a later ask can
            // load again.
            RepeatTaskCoordinator.finishRepeatTask(cover, kind);
        }
    }
}
