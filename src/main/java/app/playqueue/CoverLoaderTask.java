/*
 * Looks up the song path at one row of its owning adapter and asks MediaFileUtils to load that
 * song's cover. It passes a CoverBitmapCallback, which then draws into this task's target row
 * view.
 */
package app.playqueue;

import android.view.View;
import android.widget.BaseAdapter;

import com.valrerel.musicplayer.utils.MediaFileUtils;

/**
 * Kinds 0 and 1 load an album cover for a song row.
 */
public final class CoverLoaderTask implements Runnable {

    public final int position, kind;
    public final Object target, owner;

    public CoverLoaderTask(int position, int kind, View target, BaseAdapter owner) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
        this.target = target;
    }

    @Override
    public void run() {
       int p = position;
       String songPath;
       // Kind 0 reads the search adapter's songs and kind 1 the song adapter's displayedSongs. The
       // position must still be in range when run is called.
       switch (kind) {
           case 0:
               songPath = ((SongSearchAdapter)owner).songs.get(p).getSongPath();
               MediaFileUtils.loadAlbumCover(new CoverBitmapCallback(this, 0), songPath, null);
               break;
           case 1:
               songPath = ((SongAdapter)owner).displayedSongs.get(p).getSongPath();
               MediaFileUtils.loadAlbumCover(new CoverBitmapCallback(this, 1), songPath, null);
               break;
       }
    }

}
