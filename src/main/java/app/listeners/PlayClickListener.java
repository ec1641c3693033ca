package app.listeners;

import android.view.View;

import com.valrerel.musicplayer.activities.OpenFileActivity;
import com.valrerel.musicplayer.models.Song;

/**
 * The play button of OpenFileActivity: queues the opened file to play now and opens the main
 * screen (ControllerConnectAction).
 */
public final class PlayClickListener implements View.OnClickListener {
    public final OpenFileActivity activity;
    public final String path;

    public PlayClickListener(OpenFileActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The info fragment sets the song when it shows it.
        if (activity.song == null) activity.song = new Song(path);
        // song is set just above, so the connect action always finds one.
        new ControllerConnectAction(activity, activity).start();
    }
}
