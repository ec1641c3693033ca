/*
 * Runs on the given looper and acts on its MpvPlayerAdapter according to msg.what. 0 handles the
 * end of a track, 1 reports buffering or playing, 2 completes and forwards metadata, 3 restarts
 * progress and applies the playback speed, and 4 broadcasts the audio session id and sets up the
 * equalizer. Any other code is ignored.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valrerel.musicplayer.models.Data;

import is.xyz.mpv.MPVLib;

public final class PlayerServiceHandler extends Handler {
    public final MpvPlayerAdapter adapter;

    public PlayerServiceHandler(MpvPlayerAdapter adapter, Looper looper) {
        super(looper);
        this.adapter = adapter;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        // At the end of a track, effects are switched off, the listener is told and the state
        // becomes buffering. When shuffle or ignoreNextChange is set, the same metadata is
        // reopened with mediaUrl cleared; otherwise the session callback skips to the next item.
        if (msg.what == 0) {
            this.adapter.setEffectsEnabled(false);
            this.adapter.playerListener.onPlaybackEnded();
            this.adapter.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);

            if (adapter.shuffle || adapter.ignoreNextChange) {
                adapter.mediaUrl = null;
                adapter.openMedia(this.adapter.metadata);
            } else {
                adapter.service.mediaSessionCallback.onSkipToNext();
            }
        } else if (msg.what == 1) {
            // arg1 == 1 means paused for the cache (buffering); any other value means playing.
            if (msg.arg1 == 1) {
                this.adapter.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
            } else {
                this.adapter.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        } else if (msg.what == 2) {
            Data.Metadata requestTrack = (Data.Metadata) msg.obj;

            // The title always comes from the session metadata. Artist and album are replaced only
            // when they hold the literal string "null".
            requestTrack.title = this.adapter.metadata.getString("android.media.metadata.TITLE");

            if (requestTrack.artist.equals("null")) {
                requestTrack.artist = this.adapter.metadata.getString("android.media.metadata.ARTIST");
            }
            if (requestTrack.album.equals("null")) {
                requestTrack.album = this.adapter.metadata.getString("android.media.metadata.ALBUM");
            }

            adapter.service.sendMetadata(adapter.mediaUrl, requestTrack);
        } else if (msg.what == 3) {
            // A running progress thread is interrupted before stopProgress. The float speed is
            // then widened to a double for mpv.
            if (adapter.progressThread != null && adapter.progressThread.running) {
                adapter.progressThread.interrupt();
            }
            adapter.stopProgress();
            MPVLib.setPropertyDouble("speed", (double) adapter.playbackSpeed);
        } else if (msg.what == 4) {
            Context context = adapter.service;
            int sessionId = msg.arg1;

            // The action is the package name plus ".AUDIO_SESSION", and the session id from arg1
            // travels as the int extra "id". The equalizer is initialized after the broadcast.
            Intent intent = new Intent(context.getPackageName() + ".AUDIO_SESSION");
            intent.putExtra("id", sessionId);
            context.sendBroadcast(intent);
            //给广播接收者发一个广播

            adapter.initEqualizer();
        }
    }
}
