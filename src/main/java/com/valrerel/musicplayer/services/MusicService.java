/*
 * Runs playback as a media browser service: the media session receives transport, queue and custom
 * commands, and its callback keeps the play queue, the current index and the play order in step
 * with the player. Controllers see the same queue through the session and through onLoadChildren.
 * onCreate wires the session, player, listeners and lyric receiver in an order the callback
 * depends on, and onDestroy tears them down. The static instance and cache fields are shared with
 * the rest of the app. Metadata arrives in stages: first from the song store on prepare, then from
 * the cover loader, the decoder (sendMetadata) and the fully cached copy (loadCachedFile).
 */
package com.valrerel.musicplayer.services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.danikula.videocache.HttpProxyCacheServer;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.lanrivia.listeners.CacheKeyResolver;
import app.lanrivia.listeners.MetadataCacheCallback;
import app.playback.BitmapCallback;
import app.playback.MpvPlayerAdapter;
import app.playback.SongListStore;

import listeners.PlaybackNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The playback service: owns the media session, the play queue and the player, and is the media
 * browser service the app's controllers connect to.
 */
public class MusicService extends MediaBrowserServiceCompat {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this service, so a
     * newer instance is never cleared by an older one.
     */
    public static MusicService instance;
    /**
     * Cached percentage of the source playing through the proxy, 100 once complete.
     */
    public static int cachePercent = 0;
    /**
     * Shared by every proxy server this class creates, so cache files are named by the same rule.
     */
    public static final CacheKeyResolver cacheKeyResolver = new CacheKeyResolver();

    public MediaSessionCompat mediaSession;
    public MediaSessionCallback mediaSessionCallback;
    public MpvPlayerAdapter player;
    public PlaybackNotification notificationHelper;
    public CacheProgressListener cacheListener;
    public LyricWindowReceiver lyricWindowReceiver;
    public LyricData lyricLoader;
    public Bitmap defaultCover;
    /**
     * True from the first playing state until playback stops.
     */
    public boolean isForeground = false;
    /**
     * Not read or written anywhere in this class.
     */
    public boolean pausedForCache = false;
    public HttpProxyCacheServer proxyServer;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSessionCallback = new MediaSessionCallback(this);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets browser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());

        PlaybackStateListener listener = new PlaybackStateListener(this);
        // The notification helper belongs to the playback state listener, so both work on the same
        // notification.
        notificationHelper = listener.mediaSessionHelper;
        player = new MpvPlayerAdapter(this, listener);
        cacheListener = new CacheProgressListener(this);
        lyricLoader = new LyricData();
        defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_music_note_24);
        // Must run after the session and the player exist, because onSetRepeatMode and
        // onSetShuffleMode call both; each of them saves the order, so restoring order 3 saves 1
        // for a moment and then 3.
        mediaSessionCallback.restorePlayOrder();
        // A session that never set a queue gives its controllers none (null), not an empty one.
        mediaSessionCallback.publishQueue();
        // Nor metadata: until a song is prepared, controllers see the placeholder song of the main screen.
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, "null")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "歌曲名称")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "歌手")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "专辑名")
                .build());
        // Registered last and unregistered in onDestroy, so lyric broadcasts are handled only
        // while the service lives.
        lyricWindowReceiver = LyricWindowReceiver.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Buttons of the notification and of headsets arrive here as MEDIA_BUTTON intents.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        // The superclass result decides how the system restarts the service; only the media button
        // handling is added here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The sleep timer is stopped first so it cannot act on a player or session that is being
        // released.
        if (mediaSessionCallback.sleepTimer != null) mediaSessionCallback.sleepTimer.interrupt();
        player.stop();
        mediaSession.release();
        // The proxy exists only if getProxyServer was called, hence the null check.
        if (proxyServer != null) proxyServer.shutdown();
        unregisterReceiver(lyricWindowReceiver);
        // Another instance may already have replaced the static reference; it is left alone.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client is accepted with the same root id and no extras.
        return new BrowserRoot("root", null);
    }

    /**
     * The browsable children are the songs of the play queue.
     */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // parentId is not checked: any parent id gets the whole play queue, in queue order.
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (MediaSessionCompat.QueueItem item : mediaSessionCallback.queue) {
            items.add(new MediaBrowserCompat.MediaItem(item.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    /**
     * The caching proxy that remote sources are played through; its files are the "audio" cache.
     */
    public HttpProxyCacheServer getProxyServer() {
        // Created lazily on first use and kept until onDestroy shuts it down.
        if (proxyServer == null) {
            proxyServer = new HttpProxyCacheServer(new File(AppPreferences.getCacheFolder(), "audio"), cacheKeyResolver);
        }
        return proxyServer;
    }

    /**
     * Called when the source is completely cached: the cover and tags are read again from the
     * cached copy (for WebDAV songs through MetadataCacheCallback, or the given callback).
     */
    public void loadCachedFile(String url, BitmapCallback callback) {
        // The player's metadata decides which song was cached; with none, nothing is reloaded.
        MediaMetadataCompat metadata = player.getMetadata();
        if (metadata == null) return;
        String uri = metadata.getDescription().getMediaUri().toString();
        // WebDAV sources use the caller's callback if one is given, else a MetadataCacheCallback
        // for url; other sources update the session through CoverArtMetadataSetter on the song's
        // own URI.
        if (uri.startsWith("WEBDAV:")) {
            MediaFileUtils.loadAlbumCover(callback != null ? callback : new MetadataCacheCallback(this, url), uri, null);
        } else {
            MediaFileUtils.loadAlbumCover(new CoverArtMetadataSetter(mediaSessionCallback, Uri.parse(uri)), uri, null);
        }
    }

    /**
     * Puts what the player read from the file (duration, and title, artist and album as
     * PlayerServiceHandler merged them) into the session metadata, if that song is still current.
     */
    public void sendMetadata(String mediaUrl, Data.Metadata metadata) {
        MediaMetadataCompat current = mediaSessionCallback.currentMetadata;
        // A reply for a song that is no longer current (its URI differs from the current metadata)
        // is dropped, so a slow decoder cannot overwrite the next song's tags.
        if (current == null || !mediaUrl.equals(current.getDescription().getMediaUri().toString())) return;
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(current)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadata.artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, metadata.album);
        long duration = Long.parseLong(metadata.duration);
        // A duration of 0 or less keeps the duration already in the metadata; for example "0"
        // leaves it unchanged, "215000" sets 215000.
        if (duration > 0) builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        // The new metadata is stored, published to controllers and handed to the player, so all
        // three hold the same object.
        mediaSessionCallback.currentMetadata = builder.build();
        mediaSession.setMetadata(mediaSessionCallback.currentMetadata);
        player.updateMetadata(mediaSessionCallback.currentMetadata);
    }

    /**
     * The session's commands: transport, the play queue, the play order (repeat and shuffle modes)
     * and the custom actions of the app.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        public final MusicService service;
        public final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        /**
         * -1 only while the queue is empty; insert moves it to 0 on the first song.
         */
        public int queueIndex = -1;
        /**
         * Metadata of the current song; null until it is prepared.
         */
        public MediaMetadataCompat currentMetadata;
        public int repeatMode = PlaybackStateCompat.REPEAT_MODE_NONE;
        public int shuffleMode = PlaybackStateCompat.SHUFFLE_MODE_NONE;
        /**
         * Null when no timer is running; TIMING replaces or cancels it and onDestroy interrupts
         * it.
         */
        public SleepTimerThread sleepTimer;
        public final Random random = new Random();

        public MediaSessionCallback(MusicService service) {
            this.service = service;
        }

        /**
         * Play order saved as "playOrder": 0 sequential, 1 list loop, 2 single loop, 3 shuffle.
         */
        public final void restorePlayOrder() {
            // The setting is stored as a string, so it is parsed; any value other than 0, 2 or 3
            // gives list loop.
            int order = Integer.parseInt(AppPreferences.prefs.getString("playOrder", "0"));
            onSetRepeatMode(order == 0 ? PlaybackStateCompat.REPEAT_MODE_NONE
                    : order == 2 ? PlaybackStateCompat.REPEAT_MODE_ONE : PlaybackStateCompat.REPEAT_MODE_ALL);
            onSetShuffleMode(order == 3 ? PlaybackStateCompat.SHUFFLE_MODE_ALL : PlaybackStateCompat.SHUFFLE_MODE_NONE);
        }

        public final void savePlayOrder() {
            // Shuffle wins over repeat, so shuffle with list loop is saved as 3 and restores as
            // list loop with shuffle.
            int order;
            if (shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL) {
                order = 3;
            } else if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE) {
                order = 2;
            } else if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) {
                order = 1;
            } else {
                order = 0;
            }
            AppPreferences.prefsEditor.putString("playOrder", String.valueOf(order)).apply();
        }

        /**
         * The queue is published with each item's position as its queue id.
         */
        public final void publishQueue() {
            // Items are rebuilt because QueueItem ids cannot be changed; after an insert or
            // removal the ids are renumbered 0, 1, 2…, so onSkipToQueueItem can use an id as the
            // index.
            List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
            for (int i = 0; i < queue.size(); i++) {
                items.add(new MediaSessionCompat.QueueItem(queue.get(i).getDescription(), i));
            }
            queue.clear();
            queue.addAll(items);
            // A copy is published so later changes to queue do not reach what the session already
            // holds.
            service.mediaSession.setQueue(new ArrayList<>(queue));
        }

        public final void insert(int index, MediaDescriptionCompat description) {
            // The id given here is only temporary; publishQueue renumbers every item.
            queue.add(index, new MediaSessionCompat.QueueItem(description, index));
            // Keeps the current song current: with queueIndex 2, inserting at 1 moves it to 3,
            // while inserting at 3 or later leaves it at 2.
            if (queueIndex < 0) queueIndex = 0;
            else if (index <= queueIndex) queueIndex++;
        }

        /**
         * The songs of the song list "title" ("AddListTemp": the list handed over in
         * SongListStore.pendingSongs).
         */
        public final List<MediaDescriptionCompat> songsOf(String title) {
            List<MediaDescriptionCompat> descriptions = new ArrayList<>();
            // Each song is turned into the description that queue items carry.
            for (Song song : SongListStore.getSongs(title)) descriptions.add(SongListStore.toMediaDescription(song));
            return descriptions;
        }

        /**
         * Index of the song that follows the current one in the play order, or -1 at the end of a
         * list played without loop.
         */
        public final int nextIndex() {
            int size = queue.size();
            // With shuffle, the end of the list never stops playback, whatever the repeat mode.
            if (shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL && size > 1) {
                // Draws one of the size - 1 other songs and skips over the current one: with size
                // 4 and queueIndex 1, draws 0, 1, 2 give 0, 2, 3, so the same song is never chosen
                // twice in a row.
                int next = random.nextInt(size - 1);
                return next >= queueIndex ? next + 1 : next;
            }
            if (queueIndex + 1 < size) return queueIndex + 1;
            // Past the last song, list loop and single loop both start again at 0; no loop returns
            // -1 and onSkipToNext stops.
            return repeatMode == PlaybackStateCompat.REPEAT_MODE_NONE ? -1 : 0;
        }

        public final void skipTo(int index) {
            queueIndex = index;
            // Clearing the metadata makes onPlay prepare the new song before it opens it.
            currentMetadata = null;
            onPlay();
        }

        @Override
        public void onPrepare() {
            if (queue.isEmpty()) return;
            // Needs a valid queueIndex; a non-empty queue has one once insert has run.
            String uri = queue.get(queueIndex).getDescription().getMediaUri().toString();
            // Metadata comes first from the song store, and the cover and lyric loads that follow
            // build on it.
            currentMetadata = SongListStore.getSongMetadata(uri, null);
            service.mediaSession.setMetadata(currentMetadata);
            MediaFileUtils.loadAlbumCover(new CoverArtMetadataSetter(this, Uri.parse(uri)), uri, null);
            Song song = SongListStore.findSongByPath(uri);
            // Lyrics are loaded only for paths the song store knows.
            if (song != null) service.lyricLoader.LoadLyric(song);
        }

        @Override
        public void onPlay() {
            if (queue.isEmpty()) return;
            // Without prepared metadata the current queue item is prepared first, so openMedia
            // always gets metadata.
            if (currentMetadata == null) onPrepare();
            // The session is activated before playback so controllers and media buttons reach it.
            if (!service.mediaSession.isActive()) service.mediaSession.setActive(true);
            service.player.openMedia(currentMetadata);
            // play is called only if the player is not already playing.
            if (!service.player.isPlaying()) service.player.play();
        }

        @Override
        public void onPause() {
            service.player.pause();
        }

        @Override
        public void onStop() {
            service.player.stop();
            // Deactivating the session leaves the queue and index intact, so a later play resumes
            // the same song.
            service.mediaSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            if (queue.isEmpty()) return;
            int next = nextIndex();
            // -1 means the end of a list without loop, so playback stops instead of wrapping.
            if (next < 0) {
                onStop();
            } else {
                skipTo(next);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (queue.isEmpty()) return;
            // Wraps around: from the first song it goes to the last.
            skipTo(queueIndex > 0 ? queueIndex - 1 : queue.size() - 1);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // Queue ids equal positions after publishQueue; out-of-range ids are ignored.
            if (id >= 0 && id < queue.size()) skipTo((int) id);
        }

        @Override
        public void onSeekTo(long position) {
            service.player.seekTo(position);
        }

        @Override
        public void onSetPlaybackSpeed(float speed) {
            service.player.setPlaybackSpeed(speed);
        }

        /**
         * REPEAT_MODE_ONE makes the player open the same song again when it ends.
         */
        @Override
        public void onSetRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
            service.mediaSession.setRepeatMode(repeatMode);
            service.player.setShuffle(repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE);
            savePlayOrder();
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            this.shuffleMode = shuffleMode;
            service.mediaSession.setShuffleMode(shuffleMode);
            savePlayOrder();
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            insert(queue.size(), description);
            publishQueue();
        }

        /**
         * Index -1 puts the song after the current one (play next), -2 does so and plays it.
         */
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description, int index) {
            if (index == -1 || index == -2) {
                // Inserting right after the current song leaves queueIndex unchanged; on an empty
                // queue the song goes to 0 and insert makes it current.
                int at = queue.isEmpty() ? 0 : queueIndex + 1;
                insert(at, description);
                publishQueue();
                if (index == -2) skipTo(at);
            } else {
                // Indexes past the end are clamped, so the song is appended.
                insert(Math.min(index, queue.size()), description);
                publishQueue();
            }
        }

        /**
         * Removes the first queue item with the same media URI; the current song plays on, and the
         * one after it stays next.
         */
        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getDescription().getMediaUri().equals(description.getMediaUri())) {
                    queue.remove(i);
                    // Removing an item at or before the current one moves queueIndex back one, so
                    // it still points at the same song or, when the current one is removed, at the
                    // song before it, whose next is the one after the removed song.
                    if (i <= queueIndex) queueIndex--;
                    if (queue.isEmpty()) queueIndex = -1;
                    publishQueue();
                    return;
                }
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            switch (action) {
                case "NEW_PLAYLIST": {
                    String title = extras.getString("QueueTitle");
                    List<MediaDescriptionCompat> songs = songsOf(title);
                    // An empty or unknown list leaves the current queue and playback untouched.
                    if (songs.isEmpty()) return;
                    queue.clear();
                    // Reset so the first insert sets the index to 0 and later appends do not shift
                    // it.
                    queueIndex = -1;
                    for (MediaDescriptionCompat song : songs) insert(queue.size(), song);
                    publishQueue();
                    service.mediaSession.setQueueTitle(title);
                    // Starts the new list from its first song regardless of the shuffle mode.
                    skipTo(0);
                    break;
                }
                case "ADD_PLAYLIST":
                    for (MediaDescriptionCompat song : songsOf(extras.getString("QueueTitle"))) {
                        insert(queue.size(), song);
                    }
                    publishQueue();
                    break;
                case "TIMING":
                    // A new timer replaces the running one; "isStart" false only cancels it.
                    if (sleepTimer != null) sleepTimer.interrupt();
                    sleepTimer = null;
                    if (extras.getBoolean("isStart", false)) {
                        sleepTimer = new SleepTimerThread(this);
                        sleepTimer.start();
                    }
                    break;
                case "SEEK_OFFSET":
                    // The target is clamped to the song: at 5000 ms with offset -8000 it seeks to
                    // 0, and past the duration it seeks to the end.
                    onSeekTo(Math.max(0, Math.min(service.player.getCurrentPosition() + extras.getInt("offset"), service.player.getDuration())));
                    break;
            }
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            if ("IS_TIMING".equals(command) && cb != null) {
                Bundle result = new Bundle();
                // True only while a timer exists and reports itself as active.
                result.putBoolean("IS_TIMING", sleepTimer != null && sleepTimer.timingActive);
                cb.send(0, result);
            }
        }
    }
}
