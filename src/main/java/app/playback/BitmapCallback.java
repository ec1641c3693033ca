/*
 * Callback that receives a cover Bitmap once it is ready.
 */
package app.playback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap cover);
}
