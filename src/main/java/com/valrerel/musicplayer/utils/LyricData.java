package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.valrerel.musicplayer.models.BiliApi;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;

import app.playback.LyricResultHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lyric of the playing song as timed lines. A line that has a translation holds it after a
 * "\n" (the translation shares the time of the original line). startTime is the display time
 * ("mm:ss"), startMillionTime the start in ms and lastTime how long the line lasts in ms (an untimed
 * line lasts Integer.MAX_VALUE, which the desktop lyric's scroll still takes as an int).
 */
public class LyricData {
    /**
     * Minutes take up to three digits and seconds up to two, with an optional fraction of one to
     * three digits after "." or ":".
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public LyricState state = LyricState.READY;
    /**
     * The four lists are parallel: index i of each describes the same line. Only sendLine and
     * clear change them.
     */
    public final List<String> lyricList = new ArrayList<>();
    public final List<String> startTime = new ArrayList<>();
    public final List<Long> startMillionTime = new ArrayList<>();
    public final List<Long> lastTime = new ArrayList<>();
    /**
     * The lyric text as it was loaded (written into the file's tag by LyricLoadListener).
     */
    public String original = "";
    private long duration;
    private VoidCallback callback;

    public void setOnLyricLoadCallback(VoidCallback callback) {
        this.callback = callback;
    }

    public int size() {
        return lyricList.size();
    }

    /**
     * The index of the line that plays at the position (ms): the last line that has started, or 0
     * before the first one.
     */
    public int getNowLyric(long position) {
        // This relies on startMillionTime rising, as parseLyric adds lines from a TreeMap, so the
        // scan stops at the first later line. An empty list gives 0.
        int index = 0;
        for (int i = 0; i < startMillionTime.size(); i++) {
            if (startMillionTime.get(i) <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * Loads the lyric of a song: the lrc file the song names or that lies beside it, the lyric in
     * the tags ("INSIDE:" + path), or the copy in the lrc cache. The lyric in the tags of a remote
     * song waits (WAITING) until its audio is cached.
     */
    public void LoadLyric(Song song) {
        // Every branch below either notifies through showError or sendCompleted, or leaves the
        // state LOADING until the network handler answers.
        clear();
        state = LyricState.LOADING;
        if (song == null) {
            showError("暂无歌词", LyricState.ERROR);
            return;
        }
        duration = song.getSongDuration();
        // A missing lyric path is treated as the string "null", the same as no lyric.
        String lyric = song.getLyricPath() == null ? "null" : song.getLyricPath();
        String path = song.getSongPath();
        if (lyric.startsWith("INSIDE:")) {
            // 7 is the length of "INSIDE:".
            String file = lyric.substring(7);
            if (!FileUtils.isFileExists(file)) {
                // The tagged file is not on disk, so its cached audio copy is read once caching
                // has finished.
                if (!MediaFileUtils.isAudioCached(file)) {
                    showError("歌词将在缓存完成后加载", LyricState.WAITING);
                    return;
                }
                file = MediaFileUtils.getLocalAudioPath(file);
            }
            parseLyric(MediaFileUtils.readLyricsFromFile(file));
            return;
        }
        if (FileUtils.isFileExists(lyric)) {
            loadLyricFile(lyric);
            return;
        }
        String extension = FileUtils.getFileExtension(path);
        // For "a/song.mp3" the extension is "mp3", so "a/song." + "lrc" gives "a/song.lrc".
        if (!extension.equals("") && FileUtils.isFileExists(path.substring(0, path.length() - extension.length()) + "lrc")) {
            loadLyricFile(path.substring(0, path.length() - extension.length()) + "lrc");
            return;
        }
        // From here the lyric path names an online source: the lrc cache is tried first, then a
        // fetch.
        if (!lyric.equals("null")) {
            // The same key is handed to LyricResultHandler below, so a fetched lyric is found in
            // the cache on the next load.
            String key = MusicService.cacheKeyResolver.a(lyric);
            Data.ServerConfig config = AppPreferences.getServerConfig();
            String cached = AppPreferences.getCacheFolder() + "/lrc/" + key;
            if (FileUtils.isFileExists(cached)) {
                loadLyricFile(cached);
                return;
            }
            // Not cached yet: a NetEase lyric (nApiLyric, with its translation) or a Bilibili
            // subtitle (found through the video's cid) is fetched into the lrc cache by
            // LyricResultHandler, which then loads it.
            if (lyric.matches("^NETEASE:[0-9]+")) {
                // substring(8) drops "NETEASE:" and leaves the numeric id.
                NetworkUtils.getAsync(config.nApiLyric.replace("${id}", lyric.substring(8)), null,
                        new LyricResultHandler(this, Looper.getMainLooper(), Platform.NETEASE, key));
                return;
            }
            if (lyric.matches(config.bApiDetailRegex)) {
                HashMap<String, String> headers = new HashMap<>();
                // Bilibili is asked with the user's cookie and a desktop browser User-Agent.
                // SubtitleLookupHandler reuses these headers for the subtitle itself.
                headers.put("Cookie", AppPreferences.getBiliCookie());
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36 Edg/122.0.0.0");
                NetworkUtils.getAsync(config.bApiDetail.replace("${bvid}", lyric), headers,
                        new SubtitleLookupHandler(this, Looper.getMainLooper(), headers, lyric));
                return;
            }
            // An online id that matches neither source cannot be fetched.
            showError("在线歌词尚未缓存", LyricState.ERROR);
            return;
        }
        // With no lyric path, the audio file's own tags are read. A local copy whose file does not
        // exist yet waits in WAITING.
        String localAudio = MediaFileUtils.getLocalAudioPath(path);
        if (localAudio != null) {
            if (!FileUtils.isFileExists(localAudio)) {
                showError("歌词将在缓存完成后加载", LyricState.WAITING);
                return;
            }
            parseLyric(MediaFileUtils.readLyricsFromFile(localAudio));
            return;
        }
        showError("暂无歌词", LyricState.ERROR);
    }

    /**
     * Loads an lrc file; a file that cannot be read shows an error line.
     */
    public void loadLyricFile(String path) {
        clear();
        try {
            // The file is decoded as UTF-8. Bytes in another encoding come out garbled rather than
            // failing.
            parseLyric(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            showError("歌词文件读取失败", LyricState.ERROR);
        }
    }

    /**
     * Adds one line: its text, its start and how long it lasts (ms).
     */
    public void sendLine(String lyric, Long start, Long last) {
        lyricList.add(lyric);
        // A start of 125000 ms gives "02:05". Minutes do not wrap at 60, so 3723000 ms gives
        // "62:03".
        startTime.add(String.format(Locale.getDefault(), "%02d:%02d", start / 60000, start / 1000 % 60));
        startMillionTime.add(start);
        lastTime.add(last);
    }

    public void sendCompleted() {
        state = LyricState.COMPLETED;
        notifyLoaded();
    }

    /**
     * Shows a single message line instead of a lyric, in the given state.
     */
    public void showError(String message, LyricState errorState) {
        clear();
        // This is one untimed line at 0, so getNowLyric always returns 0 for it.
        sendLine(message, 0L, (long) Integer.MAX_VALUE);
        state = errorState;
        notifyLoaded();
    }

    public static boolean saveLyric(String lyric, String path) {
        try {
            File file = new File(path);
            // Missing parent folders, such as the lrc cache folder, are created first. Any failure
            // returns false.
            FileUtils.createOrExistsDir(file.getParentFile());
            Files.write(file.toPath(), lyric.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns a Bilibili subtitle (JSON body of {from, to, content}, times in seconds) into an lrc
     * file.
     */
    public static boolean saveBilibiliLyric(LyricData lyricData, String json, String path) {
        try {
            BiliApi.Subtitle.Root root = new Gson().fromJson(json, BiliApi.Subtitle.Root.class);
            if (root == null || root.body == null || root.body.isEmpty()) {
                return false;
            }
            StringBuilder lrc = new StringBuilder();
            for (BiliApi.Subtitle.Body body : root.body) {
                // A "from" of 65.237 s gives 65237 ms and "[01:05.23]". The tag keeps hundredths
                // and drops the last millisecond digit.
                long ms = Math.round(body.from * 1000);
                lrc.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]", ms / 60000, ms / 1000 % 60, ms % 1000 / 10))
                        .append(body.content).append("\n");
            }
            return saveLyric(lrc.toString(), path);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Timed lines ("[mm:ss.xx]text", several time tags per line allowed) in time order; lines of
     * the same time are joined with "\n" (original, then translation). Text without any time tag
     * is shown line by line at time 0.
     */
    private void parseLyric(String text) {
        clear();
        original = text == null ? "" : text;
        TreeMap<Long, String> lines = new TreeMap<>();
        List<String> plain = new ArrayList<>();
        // Lines are split on "\r\n", "\n" or a lone "\r".
        for (String line : original.split("\r?\n|\r")) {
            Matcher matcher = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only tags back to back at the start of the line count, so "[00:01][00:05]hi" gives
            // two times. A tag after text stays part of the text.
            while (matcher.find() && matcher.start() == end) {
                String fraction = matcher.group(3) == null ? "0" : matcher.group(3);
                // The fraction is scaled by its digit count: "5" is tenths, "50" hundredths and
                // "500" milliseconds, all 500 ms.
                long ms = Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000
                        + Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                times.add(ms);
                end = matcher.end();
            }
            String content = line.substring(end).trim();
            if (times.isEmpty()) {
                // Blank lines and untimed metadata tags such as "[ar:name]" are dropped.
                if (!content.equals("") && !content.matches("^\\[[a-zA-Z]+:.*]$")) {
                    plain.add(content);
                }
                continue;
            }
            for (Long time : times) {
                String before = lines.get(time);
                // The first non-empty text at a time comes first, and later texts such as
                // translations are appended. An empty timed line only fills a time that has no
                // text yet.
                if (before == null || before.equals("")) {
                    lines.put(time, content);
                } else if (!content.equals("")) {
                    lines.put(time, before + "\n" + content);
                }
            }
        }
        if (lines.isEmpty() && plain.isEmpty()) {
            showError("暂无歌词", LyricState.ERROR);
            return;
        }
        // Plain text is used only when no line carries a time tag.
        if (lines.isEmpty()) {
            for (String line : plain) {
                sendLine(line, 0L, (long) Integer.MAX_VALUE);
            }
        } else {
            List<Long> times = new ArrayList<>(lines.keySet());
            for (int i = 0; i < times.size(); i++) {
                long start = times.get(i);
                // Each line lasts until the next one, and the last until the song ends, at least
                // 1000 ms. Lines at 0, 4000 and 9000 with duration 10000 last 4000, 5000 and 1000
                // ms.
                long last = i + 1 < times.size() ? times.get(i + 1) - start : Math.max(duration - start, 1000);
                sendLine(lines.get(start), start, last);
            }
        }
        sendCompleted();
    }

    private void clear() {
        lyricList.clear();
        startTime.clear();
        startMillionTime.clear();
        lastTime.clear();
    }

    /**
     * The callback updates views, so it runs on the main thread.
     */
    private void notifyLoaded() {
        VoidCallback cb = callback;
        if (cb == null) {
            return;
        }
        // On the main thread the callback runs at once, before the loading method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cb.execute();
        } else {
            new Handler(Looper.getMainLooper()).post(cb::execute);
        }
    }
}
