/*
 * Plays media for MusicService through the mpv library and reports each playback state to a
 * listener. openMedia chooses a source by the form of the URI: an existing local file, an http(s)
 * URL sent through the service's proxy (with a token added for the configured server), a WEBDAV:
 * URL with the song list's credentials inserted, or a NETEASE: or BV id. The player is shared
 * through the static MpvPlayer.instance; stop parks it in pausedPlayer, and initPlayer takes it
 * back from there. Audio effects are built lazily on the player's audio session from the saved
 * AudioFxData, and each effect setter writes the change back to preferences.
 */
package app.playback;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import callbacks.ResultCallback;
import app.listeners.BackgroundTimerThread;
import app.util.AppUtils;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.services.PlaybackStateListener;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import is.xyz.mpv.MPVLib;

import java.io.IOException;

public final class MpvPlayerAdapter extends BasePlayerAdapter {
    public final Context context;
    public final MusicService service;
    public final AppUtils playerListener;

    /**
     * Active player. It is null after stop, which moves it to pausedPlayer.
     */
    public MpvPlayer mpvPlayer;
    public MediaMetadataCompat metadata;
    public boolean shuffle = false;
    /**
     * Last state passed to updatePlaybackState, as a PlaybackStateCompat STATE_ constant.
     */
    public int playbackState;

    public Equalizer equalizer;
    public PresetReverb presetReverb;
    public BassBoost bassBoost;
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Player parked by stop. initPlayer reuses it before turning to the shared instance.
     */
    public MpvPlayer pausedPlayer;

    /**
     * Original URI of the media last opened. openMedia compares against it to tell when the same
     * track is requested again.
     */
    public String mediaUrl;
    /**
     * Target of a seek made while not playing, in ms, or -1 when there is none. It is reported as
     * the position until a PLAYING state clears it.
     */
    public int pendingSeekMs = -1;
    
    /**
     * Set when STOPPED is reported, so the next openMedia reloads even a URI equal to the current
     * one.
     */
    public boolean ignoreNextChange;
    public int bufferPercent = 0;
    /**
     * The stored preference is in tenths; for example, 15 gives a speed of 1.5.
     */
    public float playbackSpeed = (float) (AppPreferences.getPlaySpeed()/10.0);

    public final com.valrerel.musicplayer.utils.OwnerHandler handler = new com.valrerel.musicplayer.utils.OwnerHandler(this, Looper.getMainLooper(),4);
    public final Data.AudioFxData audioFxData = AppPreferences.getAudioFxData();
    public BackgroundTimerThread progressThread;
    /**
     * Created once, the first time initPlayer takes the shared instance.
     */
    public PlayerServiceHandler progressHandler = null;

    public MpvPlayerAdapter(MusicService service,PlaybackStateListener listener) {
        super(service.getApplicationContext());
        this.service = service;
        context = service.getApplicationContext();
        playerListener = listener;
    }

    /**
     * Reports the position as pendingSeekMs when a seek is pending, otherwise as the live
     * position. For example, seeking to 30000 while paused reports 30000 with PAUSED and keeps it
     * pending; the next PLAYING state also reports 30000 and then clears it.
     */
    public final void updatePlaybackState(int state) {
        playbackState = state;
        Log.e("MPVPlayerAdapter", String.valueOf(playbackState));
        // Reporting a stop forces the next openMedia to reload.
        if(playbackState == PlaybackStateCompat.STATE_STOPPED) ignoreNextChange = true;
        long position;
        if(pendingSeekMs >= 0) {
            position = pendingSeekMs;
            if (playbackState == PlaybackStateCompat.STATE_PLAYING)
                pendingSeekMs = -1;
        } else {
            position = getCurrentPosition();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        long actions;

        // Action masks offered in each state
        switch (playbackState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions = 1058998L;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions = 5515771L;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions = 5253629L;
                break;
            default:
                actions = 1059511L;
        }
        stateBuilder.setActions(actions);
        // Speed and the elapsedRealtime timestamp let controllers extrapolate the position while
        // playing.
        stateBuilder.setState(playbackState,  position, playbackSpeed, SystemClock.elapsedRealtime());
        playerListener.onPlaybackStateChanged(stateBuilder.build());
    }

    /**
     * When there is no active player, adopts the parked one if present, or else the shared
     * instance. The shared instance is created if absent, or rebuilt if it was made with a
     * different context. When a player is already active, it disables the effects and sends mpv a
     * stop command but keeps the same player.
     */
    public final void initPlayer() {
        if (mpvPlayer == null) {
            if(pausedPlayer != null) {
                mpvPlayer = pausedPlayer;
            }else {
                if (MpvPlayer.instance == null) {
                    MpvPlayer.instance = new MpvPlayer(context);
                } else if (!context.equals(MpvPlayer.instance.context)) {
                    // mpv is torn down before a player bound to the new context is built.
                    MPVLib.destroy();
                    MpvPlayer.instance = new MpvPlayer(context);
                }
                mpvPlayer = MpvPlayer.instance;
                if (progressHandler == null) progressHandler = new PlayerServiceHandler(this, service.getMainLooper());
                // Listeners are attached only on the shared-instance path; a parked player keeps
                // the ones it already has.
                mpvPlayer.setOnCompletionListener(new CompletionListener(this));
                mpvPlayer.setOnBufferingUpdateListener(new MetadataListener(this));
                mpvPlayer.setOnPreparedListener(new PreparedListener(this));
            }
        }else {
            setEffectsEnabled(false);
            mpvPlayer.dataSource = "stop";
            MPVLib.command(MpvPlayer.copyArgs("stop"));
        }
    }

    /**
     * Creates all four effects on the player's audio session and then enables them. Exceptions are
     * printed, not thrown, and leave in place any effect already made.
     */
    public final void initEqualizer() {
        Data.AudioFxData data = audioFxData;
        // Effects from an earlier setup are switched off before new ones replace them.
        if (equalizer != null) setEffectsEnabled(false);
        try {
            if (mpvPlayer == null) {
                initPlayer();
            }
            int audioFXSessionID = mpvPlayer.getAudioSessionId();

            equalizer = new Equalizer(0,audioFXSessionID);
            // Saved bands are applied directly only when bands exist and the preset is -1, meaning
            // custom. Otherwise the preset goes through setPreset, and the levels it produces are
            // read back into data.bands, which is the same object as audioFxData.
            if (data.bands == null || data.preset != -1) {
                // setPreset calls getEqualizer, which returns the equalizer just assigned above,
                // so there is no recursion back into this method.
                setPreset((short) data.preset);
                data.bands = new short[equalizer.getNumberOfBands()];
                for (short i = 0; i < data.bands.length; i++) {
                    data.bands[i] = equalizer.getBandLevel(i);
                }
            }else {
                for (short i = 0; i < data.bands.length; i++) {
                    equalizer.setBandLevel(i, data.bands[i]);
                }
            }

            audioFXSessionID = mpvPlayer.getAudioSessionId();
            presetReverb = new PresetReverb(0,audioFXSessionID);
            presetReverb.setPreset(data.presetReverb);

            audioFXSessionID = mpvPlayer.getAudioSessionId();
            bassBoost = new BassBoost(0, audioFXSessionID);
            bassBoost.setStrength(data.strength);

            audioFXSessionID = mpvPlayer.getAudioSessionId();
            loudnessEnhancer = new LoudnessEnhancer(audioFXSessionID);
            loudnessEnhancer.setTargetGain(data.targetGain);

            setEffectsEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setEffectsEnabled(boolean enabled) {
        try {
            if (equalizer != null) {
                equalizer.setEnabled(enabled);
                bassBoost.setEnabled(enabled);
                presetReverb.setEnabled(enabled);
                loudnessEnhancer.setEnabled(enabled);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running watchdog thread with a fresh one for the new load.
     */
    public final void startProgressThread(){
        if(progressThread != null && progressThread.running) progressThread.interrupt();
        progressThread = new BackgroundTimerThread(this);
        progressThread.start();
    }

    /**
     * Ends the load-timeout watchdog once the source plays.
     */
    public final void stopProgress() {
        if (progressThread != null && progressThread.running) progressThread.interrupt();
        handler.removeMessages(200);
    }

    /**
     * Quietly leaves the current file before another is opened. It reports no state: a stopped
     * state would make PlaybackStateListener stop the service on every change of track.
     */
    public final void stopPlayback() {
        stopProgress();
        setEffectsEnabled(false);
    }

    @Override
    public final void openMedia(MediaMetadataCompat metadata) {
        this.metadata = metadata;
        String media = metadata.getDescription().getMediaUri().toString();

        // For example, calling openMedia twice with one track only resumes a paused track. The
        // exception is when a STOPPED state set ignoreNextChange, which forces one full reload.
        boolean isNewMedia = mediaUrl == null || !media.equals(mediaUrl);
        if(ignoreNextChange) {
            ignoreNextChange = false;
        }else if (!isNewMedia){
            if (!isPlaying()) startPlayback();
            return;
        }

        this.stopPlayback();
        this.mediaUrl = media;
        // This local copy is rewritten in each branch to the URL mpv actually loads, such as the
        // proxy URL. this.mediaUrl keeps the original URI for comparisons and error messages.
        String mediaUrl = this.mediaUrl;
        // The local-file path starts no progress thread and reports no buffering state.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(media)) {
            try {
                initPlayer();
                mpvPlayer.dataSource = null;
                mpvPlayer.setDataSource(mediaUrl);
                mpvPlayer.loadCurrentFile();

            } catch (Exception e) {
                e.printStackTrace();
                stop();
                playerListener.onError(new RuntimeException("Failed to open file: " + mediaUrl, e));
            }
        } else if (mediaUrl.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            try {
                Data.ServerSettings settings = AppPreferences.getServerSettings();
                String requestUrl;
                if (settings.token.length() == 32 && settings.sid != null && !settings.sid.equals("")
                        &&( this.mediaUrl.startsWith(settings.serverUrl) || this.mediaUrl.startsWith(settings.url))) {
                    if(this.mediaUrl.contains("?"))
                        requestUrl = this.mediaUrl + "&token=" + settings.token+(AppPreferences.isServerAdminMode()?"&am=1":"&am=0");
                    else
                        requestUrl = this.mediaUrl + "?token=" + settings.token+(AppPreferences.isServerAdminMode()?"&am=1":"&am=0");
                    mediaUrl = service.getProxyServer().getProxyUrl(requestUrl);
                }else{
                    requestUrl = this.mediaUrl;
                    mediaUrl = service.getProxyServer().getProxyUrl(requestUrl);
                }
                // The cache listener is keyed by the URL before proxying, not by the proxy URL.
                service.getProxyServer().registerCacheListener(service.cacheListener, requestUrl);
                initPlayer();
                mpvPlayer.dataSource = null;
                mpvPlayer.setDataSource(mediaUrl);
                mpvPlayer.loadCurrentFile();
                startProgressThread();
            } catch (IOException e) {
                e.printStackTrace();
                stop();
                playerListener.onError(new RuntimeException("Failed to open file: "+this.mediaUrl, e));
                return;
            }
            // Buffering is reported for the http path once the load has started.
            updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
        }else if (mediaUrl.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            try {
                Data.SongList songList = SongListStore.getSongList(mediaUrl);
                String u = mediaUrl.substring(7).replace("://", "://"+songList.getUser()+":"+songList.getPass()+"@");
                mediaUrl = service.getProxyServer().getProxyUrl(u);
                service.getProxyServer().registerCacheListener(service.cacheListener, u);
                initPlayer();
                mpvPlayer.dataSource = null;
                mpvPlayer.setDataSource(mediaUrl);
                mpvPlayer.loadCurrentFile();
                startProgressThread();
            } catch (Exception e) {
                e.printStackTrace();
                stop();
                playerListener.onError(new RuntimeException("Failed to open webdav file: "+this.mediaUrl.substring(7), e));
            }
        }else if (mediaUrl.matches("^NETEASE:[0-9]+") || mediaUrl.matches("^BV[a-zA-Z0-9]+")) {
            try {
                String url;
                // An uncached BV id gets a ready player with nothing loaded; the reply to this
                // request goes to the ResultCallback.
                if (mediaUrl.matches("^BV[a-zA-Z0-9]+") && !MediaFileUtils.isAudioCached(this.mediaUrl)) {
                    initPlayer();
                    mpvPlayer.dataSource = null;
                    ResultCallback nextCallback = new ResultCallback(20, this, mediaUrl);
        	        DialogUtils.request(MainActivity.instance, AppPreferences.getServerConfig().bApiBvHead + mediaUrl, nextCallback);
                }else{
                    initPlayer();
                    mpvPlayer.dataSource = null;
                    url = service.getProxyServer().getProxyUrl(mediaUrl);
                    service.getProxyServer().registerCacheListener(service.cacheListener, mediaUrl);
                    mpvPlayer.setDataSource(url);
                    mpvPlayer.loadCurrentFile();
                    startProgressThread();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stop();
                playerListener.onError(new RuntimeException("Failed to open webdav file: "+this.mediaUrl.substring(7), e));
            }
        }else{
            // Any other URI form stops playback and reports an error.
            stop();
            playerListener.onError(new RuntimeException("Failed to open file: "+mediaUrl));
        }
    }

    @Override
    public final void play() {
        // mpv is unpaused and the stored speed reapplied only when not already playing. PLAYING is
        // reported either way, which also clears a pending seek.
        if (mpvPlayer != null && !mpvPlayer.isPlaying()) {
            MPVLib.setPropertyBoolean("pause", Boolean.FALSE);
            MPVLib.setPropertyDouble("speed", (double) playbackSpeed);
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);

        }
        else if (mpvPlayer != null){
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    public final void pause() {
        Log.d("MPVPlayerAdapter", "onPause: Called ");
        // PAUSED is reported only if mpv was playing. A failure to set the pause property is
        // printed, and PAUSED is still reported.
        if (mpvPlayer != null && mpvPlayer.isPlaying()) {
            try {
                MPVLib.setPropertyBoolean("pause", Boolean.TRUE);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public final void stop() {
        // STOPPED is reported before the player is released, so the position still comes from the
        // live player or from a pending seek.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        if(equalizer != null) setEffectsEnabled(false);
        if (mpvPlayer != null){
            mpvPlayer.dataSource = "stop";
            MPVLib.command(MpvPlayer.copyArgs("stop"));
            // The player is parked rather than destroyed, so initPlayer can take it back.
            pausedPlayer = mpvPlayer;
            mpvPlayer = null;
        }
    }

    @Override
    public final boolean isPlaying() {
        return mpvPlayer != null && mpvPlayer.isPlaying();
    }

    @Override
    public final void seekTo(long position) {
        if (mpvPlayer != null) {
            // While not playing, the target is kept so that the reported state shows it instead of
            // the stale live position.
            if (!mpvPlayer.isPlaying()) pendingSeekMs = (int) position;
            // mpv's playback-time is whole seconds, and integer division drops the rest; for
            // example, 65432 ms seeks to 65 s.
            MPVLib.setPropertyInt("playback-time", (int) position / 1000);
            // The shared playback state keeps the full millisecond value.
            MpvPlayer.playbackState.setPosition((int) position);
            updatePlaybackState(playbackState);
        }
    }

    @Override
    public final void setVolume(float volume) {
        if (mpvPlayer != null) {
            // mpv's volume is a percentage; it is set, not multiplied, so full volume comes back.
            MPVLib.setPropertyDouble("volume", (double) (volume * 100));
        }
    }

    @Override
    public final int getCurrentPosition() {
        return mpvPlayer == null ? 0 : mpvPlayer.getPosition();
    }

    @Override
    public final int getBufferPercent() {

        // Derived from the play position, not from buffering: 30000 ms of 120000 ms gives 25. When
        // paused or with zero duration, the last computed value is returned.
        if(mpvPlayer != null && mpvPlayer.isPlaying() && (int) mpvPlayer.playbackState.getDuration()!=0) {
            bufferPercent = mpvPlayer.getPosition() * 100 / (int) mpvPlayer.playbackState.getDuration();
        }
        return bufferPercent;
    }

    @Override
    public final void loadBandLevels() {
        // Reading the equalizer creates all the effects first if they do not exist yet.
        audioFxData.bands = new short[getEqualizer().getNumberOfBands()];
        for (short i = 0; i < audioFxData.bands.length; i++) {
            audioFxData.bands[i] = getEqualizer().getBandLevel(i);
        }
    }

    @Override
    public final int getDuration() {
        return mpvPlayer == null ? 0 : (int) mpvPlayer.playbackState.getDuration();
    }

    @Override
    public final int getAudioSessionId() {
        // Asking for the session id creates the player if needed.
        if (mpvPlayer == null) initPlayer();
        return mpvPlayer.getAudioSessionId();
    }

    @Override
    public final void updateMetadata(MediaMetadataCompat metadata) {
        // The update is ignored unless it carries the same media URI as the open track, so an
        // update for another track leaves the current metadata unchanged.
        if(this.metadata.getDescription().getMediaUri().toString().equals(metadata.getDescription().getMediaUri().toString()))
            this.metadata = metadata;
    }

    @Override
    public final MediaMetadataCompat getMetadata() {
        return metadata;
    }

    @Override
    public final PresetReverb getPresetReverb() {
        // Any missing effect rebuilds all four through initEqualizer.
        if (presetReverb == null) initEqualizer();
        return presetReverb;
    }

    @Override
    public final LoudnessEnhancer getLoudnessEnhancer() {
        if (loudnessEnhancer == null) initEqualizer();
        return loudnessEnhancer;
    }

    @Override
    public final BassBoost getBassBoost() {
        if (bassBoost == null) initEqualizer();
        return bassBoost;
    }

    @Override
    public final Equalizer getEqualizer() {
        if (equalizer == null) initEqualizer();
        return equalizer;
    }


    @Override
    public final void setShuffle(boolean enable) {
        shuffle = enable;
    }

    @Override
    public final void setPreset(short preset) {
        // -1 means custom, and the saved band levels are reapplied. Any other value is handed to
        // the equalizer as a preset, with failures printed. Either way the choice is saved.
        if (preset == -1) {
            for (short i = 0; i < audioFxData.bands.length; i++) {
                getEqualizer().setBandLevel(i, audioFxData.bands[i]);
            }
        } else {
            try {
                getEqualizer().usePreset(preset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        audioFxData.preset = preset;
        AppPreferences.saveAudioFxData(audioFxData);
    }

    @Override
    public final void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if(mpvPlayer != null) {
            try {
                // mpv's speed changes only while playing; play() applies the stored speed when
                // playback resumes.
                if (mpvPlayer.isPlaying()) MPVLib.setPropertyDouble("speed", (double) playbackSpeed);
            } catch (Exception e) {
            };
            // The state is reported again so that controllers see the new speed.
            updatePlaybackState(playbackState);
        }
    }

    @Override
    public final void setReverbPreset(short preset) {
        audioFxData.presetReverb = preset;
        getPresetReverb().setPreset(preset);

        AppPreferences.saveAudioFxData(audioFxData);
    }

    @Override
    public final void setBassStrength(short strength) {
        audioFxData.strength = strength;
        getBassBoost().setStrength(strength);
        AppPreferences.saveAudioFxData(audioFxData);

    }

    @Override
    public final void setTargetGain(int gain) {
        audioFxData.targetGain = gain;
        getLoudnessEnhancer().setTargetGain(gain);
        AppPreferences.saveAudioFxData(audioFxData);
    }

    @Override
    public final void setBandLevel(short i, short n) {
        // With no saved bands, initEqualizer fills them from the equalizer.
        if (audioFxData.bands == null) {
            initEqualizer();
        }
        // Changing any single band switches the preset to custom (-1).
        audioFxData.preset = -1;
        audioFxData.bands[i] = n;
        getEqualizer().setBandLevel(i, n);
        AppPreferences.saveAudioFxData(audioFxData);

    }

}
