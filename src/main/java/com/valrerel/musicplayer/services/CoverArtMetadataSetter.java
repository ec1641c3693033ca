/*
 * When a cover bitmap is ready, rebuilds the song metadata for the stored URI from SongListStore
 * and publishes it on the media session through the callback's service.
 */
package com.valrerel.musicplayer.services;

import android.graphics.Bitmap;
import android.net.Uri;

import app.playback.BitmapCallback;
import app.playback.SongListStore;

public final class CoverArtMetadataSetter implements BitmapCallback {
    public final MusicService.MediaSessionCallback callback;
    public final Uri coverUri;

    public CoverArtMetadataSetter(MusicService.MediaSessionCallback callback, Uri coverUri) {
        this.callback = callback;
        this.coverUri = coverUri;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Kept on the callback as well as sent, so currentMetadata matches what the session shows.
        callback.currentMetadata = SongListStore.getSongMetadata(coverUri.toString(), null);
        callback.service.mediaSession.setMetadata(callback.currentMetadata);
    }
}
