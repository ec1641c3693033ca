package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.ImageView;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.OpenFileActivity;

import app.playback.MediaBrowserHelper;
import app.playback.SongListStore;

public final class ControllerConnectAction extends MediaBrowserHelper {
    public final OpenFileActivity activity;
    public ControllerConnectAction(OpenFileActivity activity,  Context context) {
        super(context);
        this.activity = activity;
    }
    @Override
    public final void onConnected( MediaControllerCompat mediaControllerCompat) {
        OpenFileActivity act = activity;
        mediaControllerCompat.addQueueItem(SongListStore.toMediaDescription(act.song), -2);
        Intent intent = new Intent(act, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageId", 0);
        act.startActivity(intent,
            android.app.ActivityOptions.makeSceneTransitionAnimation(act,
                (ImageView) act.findViewById(R.id.play), "playButton").toBundle());
        new Handler(act.getMainLooper())
            .postDelayed(new com.valrerel.musicplayer.fragment.PostedTask(3, this), 1000);
    }
}
