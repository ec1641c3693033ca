package controller;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.viewmodels.MyViewModel;

import java.util.List;

/**
 * Turns the media session's callbacks into the view model's LiveData: playing state, position,
 * metadata (song and cover), queue, play order and the PLAY_ERROR event.
 */
public final class MusicControllerCallback extends MediaControllerCompat.Callback {
    public final MyViewModel viewModel;

    public MusicControllerCallback(MyViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // The raw state is passed on even when null; the derived values below tolerate null.
        viewModel.stateLiveData.setValue(state);
        // A null state counts as not playing.
        boolean playing = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
        // Only a change is passed on, so position updates of a playing session do not repeat it.
        if (!Boolean.valueOf(playing).equals(viewModel.playingLiveData.getValue())) {
            viewModel.playingLiveData.setValue(playing);
        }
        // A null state leaves the last position in place.
        if (state != null) {
            viewModel.progressLiveData.setValue(state.getPosition());
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // The lyric of the playing song is loaded by the service; the play page reads it from here
        // when the new song arrives.
        if (MusicService.instance != null) {
            // Set before metadataLiveData, so an observer of the new metadata already finds this
            // song's lyric loader.
            viewModel.lyricLiveData.setValue(MusicService.instance.lyricLoader);
        }
        viewModel.metadataLiveData.setValue(metadata);
        if (metadata != null) {
            // Null metadata keeps the previous duration.
            viewModel.durationLiveData.setValue(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        }
        viewModel.updateMetadata(metadata);
    }

    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
        // Unlike onConnected, a null queue is passed on as it is.
        viewModel.queueLiveData.setValue(queue);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // The new mode itself is not passed on; repeat and shuffle changes both just call
        // updatePlayOrder.
        viewModel.updatePlayOrder();
    }

    @Override
    public void onShuffleModeChanged(int shuffleMode) {
        viewModel.updatePlayOrder();
    }

    @Override
    public void onSessionEvent(String event, Bundle extras) {
        if ("PLAY_ERROR".equals(event)) {
            // extras must be non-null for this event; a missing ERR_MSG sets null.
            viewModel.errorLiveData.setValue(extras.getString("ERR_MSG"));
        }
    }
}
