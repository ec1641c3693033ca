/*
 * Forwards LiveData changes to a fragment, with the type fixed at construction deciding how the
 * value is read. Type 0 treats the value as a Song and updates the song info. Type 1 treats it as
 * a Boolean that starts or pauses the lyric updater. Any other type refreshes a song list adapter.
 */
package com.valrerel.musicplayer.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.playqueue.SongAdapter;
import com.valrerel.musicplayer.models.Song;

import java.util.List;

public final class PlaybackLiveDataObserver implements Observer {
    public final int type;
    public final Fragment fragment;

    public PlaybackLiveDataObserver(Fragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (type){
            // Types 0 and 1 require a ClassicPlayFragment; any other fragment causes a
            // ClassCastException.
            case 0:
                ((ClassicPlayFragment)fragment).updateSongInfo((Song) value);
                break;
            case 1:
                if ((Boolean) value) {
                    ((ClassicPlayFragment)fragment).startLyricUpdater();
                } else {
                    ((ClassicPlayFragment)fragment).pauseLyricUpdater();
                }
                break;
            // Any other type expects a SongListFragment: a change of the play queue (a list of queue
            // items) redraws its song rows.
            default:
                SongListFragment songListFragment = (SongListFragment)fragment;
                songListFragment.songAdapter.notifyDataSetChanged();
                break;
        }

    }

}
