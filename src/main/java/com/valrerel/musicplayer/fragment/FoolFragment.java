package com.valrerel.musicplayer.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.playback.SongListStore;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.Random;

public class FoolFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fool, container, false);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // A song is picked only from a library that has one. The song and player are never used
        // after this.
        if (!SongListStore.songMap.isEmpty()) {
            Song song = (Song) new ArrayList<>(SongListStore.songMap.values()).get(new Random().nextInt(SongListStore.songMap.size()));
        }
        mediaPlayer.release();

        return view;
    }
}
