/*
 * Puts a loaded album cover into the albumCover image of the row held by the owning
 * CoverLoaderTask, scaled to 50 by 50 pixels with filtering. A null bitmap shows the launcher
 * foreground drawable instead. The owner must be a CoverLoaderTask whose target is a View, or the
 * casts fail.
 */
package app.playqueue;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.material.imageview.ShapeableImageView;
import com.valrerel.brownmusic.mpvl.R;

import app.playback.BitmapCallback;

public final class CoverBitmapCallback implements BitmapCallback {

    public final Runnable owner;
    public final int kind;

    public CoverBitmapCallback(Runnable owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Kind 0 and every other kind take identical steps, so kind never changes what is drawn.
        switch (kind) {
            case 0:
            if (bitmap != null) {
                ((ShapeableImageView)((View)((CoverLoaderTask)owner).target).findViewById(R.id.albumCover)).setImageBitmap(Bitmap.createScaledBitmap(bitmap, 50, 50, true));
            } else {
                ((ShapeableImageView)((View)((CoverLoaderTask)owner).target).findViewById(R.id.albumCover)).setImageResource(R.drawable.ic_launcher_foreground);
            }
            break;
            default:
            if (bitmap != null) {
                ((ShapeableImageView)((View)((CoverLoaderTask)owner).target).findViewById(R.id.albumCover)).setImageBitmap(Bitmap.createScaledBitmap(bitmap, 50, 50, true));
            } else {
                ((ShapeableImageView)((View)((CoverLoaderTask)owner).target).findViewById(R.id.albumCover)).setImageResource(R.drawable.ic_launcher_foreground);
            }
            break;
        }
    }

}
