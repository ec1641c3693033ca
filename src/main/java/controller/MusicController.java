package controller;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.viewmodels.MyViewModel;

import java.util.ArrayList;
import java.util.List;

import app.playback.MediaBrowserHelper;

/**
 * The main screen's connection to MusicService. The controller callbacks go to the view model
 * through MusicControllerCallback; the queue is not replayed by the connection, so it is handed
 * over here once the controller exists, and then the main screen starts observing.
 */
public final class MusicController extends MediaBrowserHelper {
    public final MyViewModel viewModel;

    public MusicController(MyViewModel viewModel, Context context) {
        super(context);
        this.viewModel = viewModel;
    }

    @Override
    public void onConnected(MediaControllerCompat mediaController) {
        // Observing starts only after the queue is set, so the main screen's first look at
        // queueLiveData already holds it; with no main screen instance alive, only the queue is
        // set.
        List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
        // A session that never had a queue reports none; the main screen shows it as empty.
        viewModel.queueLiveData.setValue(queue == null ? new ArrayList<>() : queue);
        // Without this step the main screen would not observe the view model until it starts
        // observing by itself.
        if (MainActivity.instance != null) {
            MainActivity.instance.observeViewModel();
        }
    }
}
