/*
 * MediaScannerConnection completion callback that only logs the scanned path and its Uri; Android
 * passes a null Uri when the scan failed.
 */
package com.valrerel.musicplayer.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.d("SaveUtils", "saveImgToAlbum: " + path + " " + uri);
    }
}
