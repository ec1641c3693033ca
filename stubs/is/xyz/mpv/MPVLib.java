/*
 * Stand-in for is.xyz.mpv.MPVLib, the Java binding of mpv-android's native libmpv (libmpv.so is not
 * served by any registry and cannot be loaded on the JVM). It plays no sound. It opens the local
 * file or http(s) URL given to "loadfile", reads the duration and the title/artist/album tags with
 * jaudiotagger, moves "time-pos" while not paused (on the main looper's clock), honours "pause",
 * "speed" and seeking through "playback-time", and sends the events libmpv sends to the observers:
 * start-file, the observed property changes, file-loaded, playback-restart and end-file (also for a
 * source that cannot be opened, which then gets no file-loaded, as with libmpv).
 */
package is.xyz.mpv;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MPVLib {
    public static final int MPV_EVENT_START_FILE = 6;
    public static final int MPV_EVENT_END_FILE = 7;
    public static final int MPV_EVENT_FILE_LOADED = 8;
    public static final int MPV_EVENT_SEEK = 20;
    public static final int MPV_EVENT_PLAYBACK_RESTART = 21;

    private static final List<EventObserver> observers = new ArrayList<>();
    /** Observed property name -> mpv format (0 none, 1 string, 3 flag, 4 int64). */
    private static final Map<String, Integer> observed = new LinkedHashMap<>();
    private static final long TICK_MS = 200;

    private static Handler handler;
    private static File cacheDir;
    private static int audioSessionId;

    /** Bumped by every loadfile and stop, so a load that is still on its way is dropped. */
    private static int generation;
    private static boolean opening;
    private static boolean loaded;
    private static boolean pause;
    private static double speed = 1.0;
    private static long durationMs;
    /** Position at the anchor time; the live position adds the time played since. */
    private static long positionMs;
    private static long anchorMs;
    private static long lastTimePos = -1;
    private static String title;
    private static String artist;
    private static String album;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (MPVLib.class) {
                if (!loaded || pause) return;
                long pos = position();
                if (pos >= durationMs) {
                    endFile();
                    return;
                }
                if (pos / 1000 != lastTimePos) {
                    lastTimePos = pos / 1000;
                    fireProperty("time-pos", lastTimePos);
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public interface EventObserver {
        void eventProperty(String property);

        void eventProperty(String property, long value);

        void eventProperty(String property, boolean value);

        void eventProperty(String property, String value);

        void event(int eventId);
    }

    /** A new core: nothing loaded, not paused, speed 1, no observers of an earlier core. */
    public static synchronized void create(Context context) {
        handler = new Handler(Looper.getMainLooper());
        cacheDir = context.getCacheDir();
        audioSessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
        observers.clear();
        observed.clear();
        generation++;
        opening = false;
        loaded = false;
        pause = false;
        speed = 1.0;
    }

    public static void init() {
    }

    /** Holds no native resources; the next create() starts a fresh core. */
    public static void destroy() {
    }

    public static int setOptionString(String name, String value) {
        return 0;
    }

    public static synchronized void observeProperty(String property, int format) {
        observed.put(property, format);
    }

    public static synchronized void addObserver(EventObserver observer) {
        observers.add(observer);
    }

    public static synchronized void removeObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public static synchronized void command(String[] cmd) {
        switch (cmd[0]) {
            case "loadfile":
                loadFile(cmd[1]);
                break;
            case "stop":
                generation++;
                if (loaded || opening) endFile();
                break;
            default:
                // "playlist-clear" (only one entry is ever loaded) and "multiply volume" change
                // nothing that can be observed without sound.
                break;
        }
    }

    public static synchronized Integer getPropertyInt(String property) {
        switch (property) {
            case "duration":
                return loaded ? (int) (durationMs / 1000) : null;
            case "audio-session-id":
                return audioSessionId;
            case "time-pos":
                return loaded ? (int) (position() / 1000) : null;
            default:
                return null;
        }
    }

    public static synchronized void setPropertyInt(String property, Integer value) {
        if (property.equals("playback-time") && loaded) {
            positionMs = Math.max(0, Math.min(value * 1000L, durationMs));
            anchorMs = SystemClock.uptimeMillis();
            lastTimePos = positionMs / 1000;
            fireProperty("time-pos", lastTimePos);
            fireEvent(MPV_EVENT_SEEK);
            fireEvent(MPV_EVENT_PLAYBACK_RESTART);
            if (!pause) {
                handler.removeCallbacks(tick);
                handler.post(tick);
            }
        }
    }

    public static synchronized Boolean getPropertyBoolean(String property) {
        return property.equals("pause") ? pause : null;
    }

    public static synchronized void setPropertyBoolean(String property, Boolean value) {
        if (!property.equals("pause") || value == pause) return;
        positionMs = position();
        anchorMs = SystemClock.uptimeMillis();
        pause = value;
        fireProperty("pause", value);
        handler.removeCallbacks(tick);
        if (!pause && loaded) handler.post(tick);
    }

    public static synchronized void setPropertyDouble(String property, Double value) {
        if (!property.equals("speed")) return;
        positionMs = position();
        anchorMs = SystemClock.uptimeMillis();
        speed = value;
    }

    private static long position() {
        if (!loaded) return 0;
        long pos = positionMs;
        if (!pause) pos += (long) ((SystemClock.uptimeMillis() - anchorMs) * speed);
        return Math.min(pos, durationMs);
    }

    private static void loadFile(String source) {
        if (loaded || opening) endFile();
        final int gen = ++generation;
        opening = true;
        fireEvent(MPV_EVENT_START_FILE);
        if (source.startsWith("http://") || source.startsWith("https://")) {
            // Streams are read in the background, as libmpv does; the file loads when complete.
            Thread reader = new Thread(() -> {
                File file = download(source, gen);
                handler.post(() -> open(gen, file));
            });
            reader.setDaemon(true);
            reader.start();
        } else {
            File file = new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
            handler.post(() -> open(gen, file));
        }
    }

    private static synchronized void open(int gen, File file) {
        if (gen != generation) return;
        opening = false;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            durationMs = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audioFile.getTag();
            title = tag == null ? "" : tag.getFirst(FieldKey.TITLE);
            artist = tag == null ? "" : tag.getFirst(FieldKey.ARTIST);
            album = tag == null ? "" : tag.getFirst(FieldKey.ALBUM);
        } catch (Exception e) {
            // Not found or not audio: libmpv ends the file with an error and never loads it.
            fireEvent(MPV_EVENT_END_FILE);
            return;
        }
        if (title.isEmpty()) title = file.getName();
        loaded = true;
        positionMs = 0;
        anchorMs = SystemClock.uptimeMillis();
        lastTimePos = 0;
        fireProperty("duration", durationMs / 1000);
        fireProperty("media-title", title);
        if (!artist.isEmpty()) fireProperty("metadata/by-key/Artist", artist);
        if (!album.isEmpty()) fireProperty("metadata/by-key/Album", album);
        fireEvent(MPV_EVENT_FILE_LOADED);
        fireProperty("time-pos", 0L);
        fireEvent(MPV_EVENT_PLAYBACK_RESTART);
        handler.removeCallbacks(tick);
        if (!pause) handler.postDelayed(tick, TICK_MS);
    }

    private static void endFile() {
        loaded = false;
        opening = false;
        handler.removeCallbacks(tick);
        fireEvent(MPV_EVENT_END_FILE);
    }

    private static File download(String source, int gen) {
        File file = new File(cacheDir, "mpv-stream-" + gen + extension(source));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            file.delete();
        }
        return file;
    }

    /** jaudiotagger picks the reader by extension; the proxy's URLs carry the source URL. */
    private static String extension(String source) {
        String path = Uri.decode(Uri.parse(source).getPath() == null ? "" : Uri.parse(source).getPath());
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot).toLowerCase();
        return ext.matches("\\.(mp3|wav|flac|ogg|m4a|wma|aif|aiff|dsf)") ? ext : ".mp3";
    }

    private static void fireEvent(int eventId) {
        for (EventObserver observer : new ArrayList<>(observers)) observer.event(eventId);
    }

    private static void fireProperty(String property, Object value) {
        Integer format = observed.get(property);
        if (format == null) return;
        for (EventObserver observer : new ArrayList<>(observers)) {
            if (format == 0) observer.eventProperty(property);
            else if (format == 1) observer.eventProperty(property, String.valueOf(value));
            else if (format == 3) observer.eventProperty(property, (Boolean) value);
            else observer.eventProperty(property, ((Number) value).longValue());
        }
    }
}
