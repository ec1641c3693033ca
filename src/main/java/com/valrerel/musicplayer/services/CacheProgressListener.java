/*
 * Reacts to cache progress for the streamed track. It records and broadcasts the percentage and
 * pauses or resumes MusicService playback so the player stays behind the cached part. It loads
 * lyrics once the loader is waiting for them. At 100 percent it ends any pause for the cache and
 * switches the service to the cached file.
 */
package com.valrerel.musicplayer.services;

import android.content.Intent;

import com.valrerel.musicplayer.utils.LyricState;

import com.danikula.videocache.CacheListener;

import app.playback.SongListStore;

import java.io.File;

public final class CacheProgressListener implements CacheListener {
    public final MusicService musicService;

    public CacheProgressListener(MusicService musicService) {
        this.musicService = musicService;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        MusicService.cachePercent = percentsAvailable;
        Intent progress = new Intent(musicService.getPackageName() + ".CACHE_PROGRESS");
        progress.putExtra("p", percentsAvailable);
        musicService.sendBroadcast(progress);

        if (MusicService.cachePercent != 100) {
            // Pause while playback is close to the cached part, resume once enough is cached
            if (musicService.player.isPlaying() && musicService.player.getBufferPercent() > MusicService.cachePercent - 5) {
                musicService.mediaSessionCallback.onPause();
                musicService.pausedForCache = true;
            } else if (musicService.player.getBufferPercent() <= MusicService.cachePercent - 10 && musicService.pausedForCache) {
                musicService.mediaSessionCallback.onPlay();
                musicService.pausedForCache = false;
            }
            // Retried on every progress callback while the loader stays in WAITING.
            if (musicService.lyricLoader.state == LyricState.WAITING)
                musicService.lyricLoader.LoadLyric(SongListStore.findSongByPath(musicService.player.getMetadata().getDescription().getMediaUri().toString()));
        } else {
            if (musicService.pausedForCache) {
                musicService.mediaSessionCallback.onPlay();
                musicService.pausedForCache = false;
            }
            musicService.loadCachedFile(url, null);
            musicService.lyricLoader.LoadLyric(SongListStore.findSongByPath(musicService.player.getMetadata().getDescription().getMediaUri().toString()));
        }
    }
}
