package app.playqueue;

import android.view.View;
import android.widget.BaseAdapter;

import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.pending.PendingEntry;
import app.pending.PendingQueue;

/**
 * Runnable used in two ways: kinds 0 and 1 load an album cover for a song row, kind 2
 * re-dispatches a pending entry.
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

    public CoverLoaderTask(PendingQueue owner, PendingEntry target, int position) {
        kind = 2;
        this.owner = owner;
        this.target = target;
        this.position = position;
    }

    @Override
    public void run() {
       // Position is read from the adapter's list at run time, so it must still be valid when the
       // task runs.
       int p = position;
       String songPath;
       switch (kind) {
           case 0:
               songPath = ((Song)((SongSearchAdapter)owner).songs.get(p)).getSongPath();
               MediaFileUtils.loadAlbumCover(new CoverBitmapCallback(this, 0), songPath, null);
               break;
           case 1:
               songPath = ((Song)((SongAdapter)owner).displayedSongs.get(p)).getSongPath();
               MediaFileUtils.loadAlbumCover(new CoverBitmapCallback(this, 1), songPath, null);
               break;
           default:
               PendingQueue owner = (PendingQueue)this.owner;
               PendingEntry target = (PendingEntry)this.target;
               // Only handle the entry if it is still the current one
               if (p == owner.generation && target == owner.entries.get(target.key)) {
                   owner.dispatch(target);
               }
               break;
       }
    }

}
