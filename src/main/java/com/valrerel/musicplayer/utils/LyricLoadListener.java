package com.valrerel.musicplayer.utils;

import com.valrerel.musicplayer.models.Song;

/**
 * Runs once the lyric of a song has been loaded into source: fetches the song's cover, and
 * ArtworkWriteCallback then writes the tags, the lyric and the cover into the file at filePath.
 */
public final class LyricLoadListener implements VoidCallback {
    public final Song song;
    public final String filePath;
    public final LyricData source;
    public final ResultCallback callback;

    public LyricLoadListener(Song song, String filePath, LyricData source, ResultCallback callback) {
        this.song = song;
        this.filePath = filePath;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        // The cover is loaded from the song's own path and type. filePath is only where
        // ArtworkWriteCallback writes the result.
        MediaFileUtils.loadAlbumCover(new ArtworkWriteCallback(this), song.getSongPath(), song.getType());
    }
}
