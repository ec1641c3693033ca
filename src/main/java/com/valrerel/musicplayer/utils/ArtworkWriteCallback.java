/*
 * Turns a ready bitmap into JPEG cover art and writes it into the target's audio file through
 * MediaFileUtils.writeTagToFile, together with metadata built from the target's song. The returned
 * string goes to the target's callback.
 */
package com.valrerel.musicplayer.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.playback.BitmapCallback;

import org.jaudiotagger.tag.images.StandardArtwork;

public final class ArtworkWriteCallback implements BitmapCallback {
    public final LyricLoadListener target;

    public ArtworkWriteCallback(LyricLoadListener target) {
        this.target = target;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        LyricLoadListener t = target;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the top JPEG setting. The whole compressed image is held in memory before
        // it becomes the artwork's binary data.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        StandardArtwork sa = new StandardArtwork();
        sa.setBinaryData(baos.toByteArray());
        try {
            String r = MediaFileUtils.writeTagToFile(new File(t.filePath), com.blankj.utilcode.util.FileUtils.getFileExtension(t.filePath),
                    MediaFileUtils.getMetadataFromSong(t.song), t.source.original, sa);
            // A null callback is skipped, on success and on failure.
            if (t.callback != null) t.callback.onResult(r);
        } catch (Exception e) {
            if (t.callback != null) t.callback.onResult("写入标签失败");
            // After the fixed failure text is reported, the exception is rethrown wrapped, so the
            // caller of onBitmapReady still sees it.
            throw new RuntimeException("", e);
        }
    }
}
