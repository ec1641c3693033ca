package app.listeners;

import android.support.v4.media.session.MediaSessionCompat;
import android.widget.Toast;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.SongListActionListener;

import app.playback.SongListStore;

import java.util.ArrayList;

public final class SongListAddListener implements SongListActionListener {
    public final MainActivity activity;
    public SongListAddListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void handleSongList( Data.SongList newSonglist) {
        if (SongListStore.addSongList(new Data.SongList(newSonglist.getName(), newSonglist.getAuthor(), newSonglist.getSummary(), newSonglist.getKind(), newSonglist.getUrl(), 0))) {
            MainActivity act = this.activity;
            ArrayList songs = new ArrayList<>();
            for (int i = 0; i < act.queueAdapter.getCount(); i++) {
                songs.add(SongListStore.findSongByPath(((MediaSessionCompat.QueueItem) act.queueAdapter.queue.get(i)).getDescription().getMediaUri().toString()));
            }
            SongListStore.addSongsToList(newSonglist.getName(), songs);
            act.getSongListFragment().refreshSongLists();
            act.getSongListFragment().showSongList(newSonglist.getName());
        } else
            Toast.makeText(this.activity, R.string.errorAddingSonglist_nameInUes, Toast.LENGTH_SHORT).show();
    }
    @Override
    public final void onCancel() {
    }
}
