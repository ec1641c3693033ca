/*
 * Builds the media-style playback notification for MusicService and moves the service into and out
 * of the foreground as the playback state changes. update sends a state to onPlaying or onPaused,
 * and both rebuild the notification from that state and the session callback's current metadata.
 * onPlaying starts the service only when its isForeground flag is false, then calls
 * startForeground. onPaused leaves the foreground but posts the same id, so the notification stays
 * and can be swiped away, which sends a stop media button.
 */
package listeners;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.services.PlaybackStateListener;

/**
 * Keeps the playback notification (id 412) and the service's foreground state in step with the
 * player: playing puts the service in the foreground, paused leaves the notification showing.
 */
public final class PlaybackNotification {
    /**
     * One fixed id for both startForeground and notify, so each update replaces the single
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 412;
    public static final String CHANNEL_ID = "playback";
    public final PlaybackStateListener listener;
    public final NotificationManager notificationManager;

    public PlaybackNotification(PlaybackStateListener listener) {
        this.listener = listener;
        notificationManager = (NotificationManager) listener.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing, so later constructions reuse the
        // existing one as it is.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "播放控制", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("正在播放的歌曲和播放按钮");
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Any other state, such as stopped or buffering, matches no case and leaves the notification
     * and the foreground state as they are.
     */
    public static void update(PlaybackNotification helper, PlaybackStateCompat state) {
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                helper.onPlaying(state);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                helper.onPaused(state);
                break;
        }
    }

    public void onPlaying(PlaybackStateCompat state) {
        MusicService service = listener.service;
        Notification notification = buildNotification(state);
        // The service is started once, so it keeps running when its clients unbind.
        if (!service.isForeground) {
            ContextCompat.startForegroundService(service, new Intent(service, MusicService.class));
            // Set right after the start request and not reset here, so later plays skip the start
            // and only refresh the foreground notification.
            service.isForeground = true;
        }
        // Called on every playing state, also to replace the notification while the service is
        // already in the foreground.
        service.startForeground(NOTIFICATION_ID, notification);
    }

    public void onPaused(PlaybackStateCompat state) {
        // false keeps the notification posted; the notify that follows replaces it with one that
        // offers the play action.
        listener.service.stopForeground(false);
        notificationManager.notify(NOTIFICATION_ID, buildNotification(state));
    }

    public Notification buildNotification(PlaybackStateCompat state) {
        MusicService service = listener.service;
        // Picks the middle action: a STATE_PAUSED state, for example, gives the play button with
        // ACTION_PLAY, a STATE_PLAYING one the pause button.
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        Intent open = new Intent(service, MainActivity.class);
        open.putExtra("pageId", 0);
        // Actions are added as previous, play or pause, next, so setShowActionsInCompactView(0, 1,
        // 2) shows all three when collapsed; reordering the addAction calls changes which buttons
        // appear there. Dismissing the notification sends ACTION_STOP through the delete intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.baseline_music_note_24)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(service, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
                .addAction(new NotificationCompat.Action(0, "上一首",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)))
                .addAction(playing
                        ? new NotificationCompat.Action(R.drawable.round_pause_24, "暂停",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE))
                        : new NotificationCompat.Action(R.drawable.round_play_arrow_24, "播放",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY)))
                .addAction(new NotificationCompat.Action(0, "下一首",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        // Without current metadata the notification has no title, text or large icon, only the
        // small icon and the buttons.
        MediaMetadataCompat metadata = service.mediaSessionCallback.currentMetadata;
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            builder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setLargeIcon(description.getIconBitmap());
        }
        return builder.build();
    }
}
