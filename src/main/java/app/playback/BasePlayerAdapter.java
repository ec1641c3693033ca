/*
 * Has no state and ignores the context it is given. Every member except startPlayback is abstract,
 * so a subclass supplies all playback and effect work. Callers open media, then drive transport
 * and read position, buffer and duration.
 */
package app.playback;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.support.v4.media.MediaMetadataCompat;

/**
 * The player contract MusicService plays through: transport, position, metadata, speed and the
 * four audio effects on the player's audio session.
 */
public abstract class BasePlayerAdapter {

    public BasePlayerAdapter(Context context) {
    }

    public abstract void openMedia(MediaMetadataCompat metadata);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract boolean isPlaying();

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);

    public abstract int getCurrentPosition();

    public abstract int getBufferPercent();

    public abstract void loadBandLevels();

    public abstract int getDuration();

    public abstract int getAudioSessionId();

    public abstract void updateMetadata(MediaMetadataCompat metadata);

    public abstract MediaMetadataCompat getMetadata();

    /**
     * The getters hand out the effect objects themselves, so callers can query them directly.
     */
    public abstract PresetReverb getPresetReverb();

    public abstract LoudnessEnhancer getLoudnessEnhancer();

    public abstract BassBoost getBassBoost();

    public abstract Equalizer getEqualizer();

    public abstract void setShuffle(boolean enable);

    public abstract void setPreset(short preset);

    public abstract void setPlaybackSpeed(float speed);

    public abstract void setReverbPreset(short preset);

    /**
     * The short and int arguments match BassBoost.setStrength, LoudnessEnhancer.setTargetGain and
     * Equalizer.setBandLevel in android.media.audiofx.
     */
    public abstract void setBassStrength(short strength);

    public abstract void setTargetGain(int gain);

    public abstract void setBandLevel(short band, short level);

    /**
     * Resumes the media that is already open.
     */
    public void startPlayback() {
        // By default resuming is the same call as play; a subclass may override it to resume
        // differently.
        play();
    }
}
