/*
 * Refreshes the now-playing metadata for a stream when its callback fires. It looks up the stored
 * metadata for the stream's URL. A preference decides whether that data goes straight to the media
 * session or out through a broadcast and the main screen's view model. The data is then handed to
 * the player, and the notification is redrawn when the session has a playback state.
 */
package app.lanrivia.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.services.PlaybackStateListener;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.playback.BitmapCallback;
import app.playback.SongListStore;

import listeners.PlaybackNotification;

public final class MetadataCacheCallback implements BitmapCallback {

    public final MusicService s;

    public final String url;

    public MetadataCacheCallback(MusicService service, String streamUrl) {
        s = service;
        url = streamUrl;
    }

    @Override
    public final void onBitmapReady(Bitmap albumArt) {
        Log.e("mSession.setMetadata", "来自缓冲完毕");
        MediaMetadataCompat data = SongListStore.getSongMetadata("WEBDAV:" + url.replaceAll("//.+:.+@", "//"), null);
        // An unset preference counts as true and publishes straight to the session.
        if (AppPreferences.prefs.getBoolean("refreshMetadataWhenCached", true)) {
            s.mediaSession.setMetadata(data);
        } else {
            s.sendBroadcast(new Intent(s.getPackageName() + ".REFRESH_METADATA"));
            if (null != MainActivity.instance) {
                MainActivity.instance.viewModel.updateMetadata(data);
            }
        }
        s.player.updateMetadata(data);
        // The notification update needs a non-null playback state, so with none nothing is
        // redrawn.
        if (s.mediaSession.getController().getPlaybackState() != null) {
            PlaybackStateListener psl = new PlaybackStateListener(s);
            PlaybackStateCompat playbackState = s.mediaSession.getController().getPlaybackState();
            PlaybackNotification.update(psl.mediaSessionHelper, playbackState);
        }
    }
}
