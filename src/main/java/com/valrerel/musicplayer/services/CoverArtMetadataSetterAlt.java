package com.valrerel.musicplayer.services;

import android.graphics.Bitmap;
import android.net.Uri;

import app.playback.BitmapCallback;
import app.playback.SongListStore;

/**
 * Same behaviour as CoverArtMetadataSetter: the metadata is rebuilt from the URI and the bitmap is
 * ignored.
 */
public final class CoverArtMetadataSetterAlt implements BitmapCallback {
    public final MusicService.MediaSessionCallback callback;
    public final Uri coverUri;

    public CoverArtMetadataSetterAlt(MusicService.MediaSessionCallback callback, Uri coverUri) {
        this.callback = callback;
        this.coverUri = coverUri;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        callback.currentMetadata = SongListStore.getSongMetadata(coverUri.toString(), null);
        callback.service.mediaSession.setMetadata(callback.currentMetadata);
    }
}
