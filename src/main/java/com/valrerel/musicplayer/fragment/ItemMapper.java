package com.valrerel.musicplayer.fragment;

import android.support.v4.media.session.MediaSessionCompat;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import dav.DavResource;

import java.util.function.Function;

/**
 * The app's mapping functions, one kind each.
 * 2: a play-queue item to its media URI (FloatPlayingAdapter.currentIndex). 6: a remote backup
 * (WebDAV resource) to its file name.
 * 7: a song list to the icon of its kind. 8, 9, 10: a song to its path. 12: a list name (the
 * names come as they are).
 */
public final class ItemMapper implements Function {
    public final int kind;

    public ItemMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object item) {
        // Each cast must match the kind, or a ClassCastException is thrown.
        switch (kind) {
            case 2:
                // A queue item without a media URI throws here.
                return ((MediaSessionCompat.QueueItem) item).getDescription().getMediaUri().toString();
            case 6:
                return ((DavResource) item).getName();
            case 7:
                return MediaFileUtils.getSourceIcon(((Data.SongList) item).getKind());
            case 8:
            case 9:
            case 10:
                return ((Song) item).getSongPath();
            default:
                // Kind 12, and any kind not listed, returns the item unchanged.
                return item;
        }
    }
}
