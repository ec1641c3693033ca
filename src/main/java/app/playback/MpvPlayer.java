/*
 * Drives the native mpv library as an audio player. The constructor creates mpv, sets options from
 * SharedPreferences and the device, initializes it, then subscribes a PropertyObserver to a set of
 * properties. playbackState and observer are static, so each new MpvPlayer replaces them for the
 * whole process, and finalize clears them. Callers set dataSource and then call loadCurrentFile,
 * which replaces whatever mpv is playing. sendMetaData builds metadata from mpv and the cache and
 * posts it to the handler of each registered MetadataListener's adapter.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;

import is.xyz.mpv.MPVLib;
import is.xyz.mpv.MPVUtils;

import java.io.File;
import java.util.ArrayList;

public final class MpvPlayer {
    public static MpvPlayer instance;
    /**
     * Cache of position and media metadata read by getPosition and sendMetaData; it is overwritten
     * by every constructor call and nulled by finalize.
     */
    public static MPVUtils.PlaybackStateCache playbackState;
    public static PropertyObserver observer;
    public final ArrayList<OnPreparedListener> preparedListeners;
    public final ArrayList<OnBufferingUpdateListener> bufferingListeners;
    public final ArrayList<OnCompletionListener> completionListeners;
    public final Context context;
    public String dataSource;
    /**
     * isPlaying reports false while this is false, whatever mpv's pause state is.
     */
    public boolean loaded;

     public MpvPlayer(Context c) {
         this.loaded = false;
         this.preparedListeners = new ArrayList<>();
         this.bufferingListeners = new ArrayList<>();
         this.completionListeners = new ArrayList<>();
         this.dataSource = null;
         MpvPlayer.playbackState = new MPVUtils.PlaybackStateCache();
         MpvPlayer.observer = new PropertyObserver(this);
         this.context = c;
         // mpv is created first; options set between create and init take effect when init runs.
         MPVLib.create(c);
         // These make mpv read its configuration from the app's private files directory.
         MPVLib.setOptionString("config", "yes");
         MPVLib.setOptionString("config-dir", c.getFilesDir().getPath());
         SharedPreferences sharedPreferences = this.context.getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
         // The hardware_decoding preference defaults to true, giving "auto"; false gives "no". The
         // result is applied as hwdec further down.
         String string = sharedPreferences.getBoolean("hardware_decoding", true) ? "auto" : "no";
         int i = Build.VERSION.SDK_INT;

         // The default display's refresh rate is passed to mpv as a string; for example, 60.0
         // becomes "60.0".
         float myRefreshRate = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMode().getRefreshRate();
         Log.v("MPVPlayer", "Display ${disp.displayId} reports FPS of $refreshRate");
         MPVLib.setOptionString("override-display-fps", String.valueOf(myRefreshRate));

         // Preference key -> mpv option; a preference that is not set leaves mpv's default.
         String[][] prefOptions = {
                 {"default_audio_language", "alang"},
                 {"default_subtitle_language", "slang"},
                 {"video_scale", "scale"},
                 {"video_scale_param1", "scale-param1"},
                 {"video_scale_param2", "scale-param2"},
                 {"video_downscale", "dscale"},
                 {"video_downscale_param1", "dscale-param1"},
                 {"video_downscale_param2", "dscale-param2"},
                 {"video_tscale", "tscale"},
                 {"video_tscale_param1", "tscale-param1"},
                 {"video_tscale_param2", "tscale-param2"}
         };
         // Each pair copies a preference into its mpv option. A value made only of whitespace
         // counts as unset; for example, default_audio_language "jpn" sets alang=jpn.
         for (String[] option : prefOptions) {
             String value = sharedPreferences.getString(option[0], "");
             if (!value.trim().isEmpty()) MPVLib.setOptionString(option[1], value);
         }

         // "gradfun" selects a video-filter deband and "gpu" the renderer's deband; any other
         // value enables neither.
         String string2 = sharedPreferences.getString("video_debanding", "");
         if (string2.equals("gradfun")) {
             MPVLib.setOptionString("vf", "gradfun=radius=12");
         } else if (string2.equals("gpu")) {
             MPVLib.setOptionString("deband", "yes");
         }

         // video_sync falls back to "audio" when the preference is missing.
         MPVLib.setOptionString("video-sync", sharedPreferences.getString("video_sync", "audio"));
         if (sharedPreferences.getBoolean("video_interpolation", false)) {
             MPVLib.setOptionString("interpolation", "yes");
         }
         if (sharedPreferences.getBoolean("gpudebug", false)) {
             MPVLib.setOptionString("gpu-debug", "yes");
         }
         // Fast decoding also skips the loop filter on non-key frames.
         if (sharedPreferences.getBoolean("video_fastdecode", false)) {
             MPVLib.setOptionString("vd-lavc-fast", "yes");
             MPVLib.setOptionString("vd-lavc-skiploopfilter", "nonkey");
         }
         MPVLib.setOptionString("vo", "gpu");
         MPVLib.setOptionString("gpu-context", "android");
         MPVLib.setOptionString("opengl-es", "yes");
         MPVLib.setOptionString("hwdec", string);
         MPVLib.setOptionString("hwdec-codecs", "h264,hevc,mpeg4,mpeg2video,vp8,vp9,av1");


         // This preference is read from AppPreferences.prefs, not from the SharedPreferences
         // above. It only reorders the audio outputs mpv tries, OpenSL ES first by default.
         boolean useOpenl = AppPreferences.prefs.getBoolean("useOpenslEs", true);
         MPVLib.setOptionString("ao", (useOpenl ? "opensles,audiotrack" : "audiotrack,opensles"));
         MPVLib.setOptionString("tls-verify", "yes");
         MPVLib.setOptionString("input-default-bindings", "yes");

         // API 27 and above get 64 MiB (67,108,864 bytes), older versions 32 MiB (33,554,432). The
         // same size is used for the forward and back demuxer buffers.
         int i2 = (i >= 27 ? 64 : 32) * 1024 * 1024;
         MPVLib.setOptionString("demuxer-max-bytes", String.valueOf(i2));
         MPVLib.setOptionString("demuxer-max-back-bytes", String.valueOf(i2));

         // Screenshots go to the public Pictures directory, created if absent.
         File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
         file.mkdirs();
         MPVLib.setOptionString("screenshot-directory", file.getPath());
         // The options after init turn off video and the window and keep mpv idle when no file is
         // loaded.
         MPVLib.init();
         MPVLib.setOptionString("video", "no");
         MPVLib.setOptionString("save-position-on-quit", "no");
         MPVLib.setOptionString("force-window", "no");
         MPVLib.setOptionString("idle", "yes");
         // mpv formats: 0 = none, 1 = string, 3 = flag, 4 = int64
         MPVLib.observeProperty("time-pos", 4);
         MPVLib.observeProperty("duration", 4);
         MPVLib.observeProperty("pause", 3);

         MPVLib.observeProperty("track-list", 0);
         MPVLib.observeProperty("video-params", 0);
         MPVLib.observeProperty("playlist-pos", 4);
         MPVLib.observeProperty("playlist-count", 4);

         MPVLib.observeProperty("video-format", 0);
         MPVLib.observeProperty("media-title", 1);

         MPVLib.observeProperty("metadata/by-key/Artist", 1);
         MPVLib.observeProperty("metadata/by-key/Album", 1);

         MPVLib.observeProperty("loop-playlist", 0);
         MPVLib.observeProperty("loop-file", 0);
         MPVLib.observeProperty("shuffle", 3);

         MPVLib.observeProperty("hwdec-current", 0);

         // The observer is added only after every property is registered.
         MPVLib.addObserver(MpvPlayer.observer);
         // Multiplying the volume by 1.0 leaves it unchanged.
         MPVLib.command(copyArgs("multiply", "volume", String.valueOf(1.0F)));

}

    /**
     * Posts metadata once per buffering listener. Each one must be a MetadataListener, or the cast
     * throws. The duration is read as an int from mpv and multiplied by 1000; for example, 215
     * gives "215000". Artist, title and album come from the cache, and what = 2 is the code
     * PlayerServiceHandler handles as metadata. A fresh Metadata and Message are built for each
     * listener because a Message can be sent only once.
     */
    public static void sendMetaData(MpvPlayer mpvPlayer) {
        Log.e("MPVPlayer", "sendMetaData()");
        for (int i = 0; i < mpvPlayer.bufferingListeners.size(); i++) {
            OnBufferingUpdateListener onBufferingUpdateListener = mpvPlayer.bufferingListeners.get(i);
            Data.Metadata metadata=new Data.Metadata ();
            metadata.duration=String.valueOf(MPVLib.getPropertyInt("duration") * 1000);
            metadata.artist=playbackState.getMeta().getMediaArtist();
            metadata.title=playbackState.getMeta().getMediaTitle();
            metadata.album=playbackState.getMeta().getMediaAlbum();
            metadata.isValid=true;
            Log.e("MPVPlayer",metadata.duration+"=========="+metadata.toString());
            Message message = new Message();
            message.what = 2;
            message.obj = metadata;
            ((MetadataListener)onBufferingUpdateListener).adapter.progressHandler.sendMessage(message);
        }
    }

    /**
     * Returns a new array with the same elements. Its varargs form lets callers write commands
     * inline, such as copyArgs("playlist-clear").
     */
    public static String[] copyArgs(String... strArr) {
        String[] strArr2 = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            strArr2[i] = strArr[i];
        }
        return strArr2;
    }

    public static int getAudioSessionId() {
        return MPVLib.getPropertyInt("audio-session-id");
    }

    /**
     * -1 is the marker loadCurrentFile stores before a position is known, and it is reported as 0.
     */
    public static int getPosition() {
        if (playbackState.getPosition() == -1) {
            return 0;
        }
        return (int) playbackState.getPosition();
    }

    /**
     * Playing means a file is marked loaded and mpv's pause flag is false.
     */
    public final boolean isPlaying() {
        return this.loaded && !MPVLib.getPropertyBoolean("pause");
    }

    /**
     * dataSource must be set first. The playlist is cleared before loadfile with "replace", then
     * the cache is reset and the position set to -1, so getPosition returns 0 until a new position
     * is stored.
     */
    public final void loadCurrentFile() {
        String[] strArr = {"loadfile", this.dataSource, "replace"};
        MPVLib.command(copyArgs("playlist-clear"));
        MPVLib.command(copyArgs(strArr));
        playbackState.reset();
        playbackState.setPosition(-1L);
    }

    /**
     * Runs when the object is collected. It removes the observer, destroys the native mpv instance
     * and nulls the shared static fields, which affects any other MpvPlayer. Afterwards
     * getPosition dereferences a null cache.
     */
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        MPVLib.removeObserver(observer);
        MPVLib.destroy();
        observer = null;
        playbackState = null;
    }

    public final void setDataSource(String str) {
        Log.e("MPVPlayer", "setDataSource(" + str + ")");
        this.dataSource = str;
    }

    /**
     * The listener is added before the list is filtered, so the ListenerFilter test applies to the
     * new listener too. The other two setters follow the same order.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        Log.e("MPVPlayer", "preparedListeners");
        this.bufferingListeners.add(onBufferingUpdateListener);
        this.bufferingListeners.removeIf(new ListenerFilter(5));
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        Log.e("MPVPlayer", "completionListeners");
        this.completionListeners.add(onCompletionListener);
        this.completionListeners.removeIf(new ListenerFilter(7));
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        Log.e("MPVPlayer", "preparedListeners");
        this.preparedListeners.add(onPreparedListener);
        this.preparedListeners.removeIf(new ListenerFilter(6));
    }
}
