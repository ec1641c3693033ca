/*
 * Maps song paths (http(s) URLs, "NETEASE:" ids, "BV" ids, "WEBDAV:" URLs and local files) to
 * cache files, reads and writes audio tags with jaudiotagger, and loads cover bitmaps. Each cache
 * file lives under the cache folder's /audio/, /image/ or /lrc/ directory, named by
 * MusicService.cacheKeyResolver.a applied to the path; for WebDAV the 7-character "WEBDAV:" prefix
 * is dropped first. getLocalMetadata and getWebMetadata hand paths to each other: remote paths go
 * to the web reader, and cached remote audio goes back to the file reader. loadAlbumCover and
 * loadCoverImage likewise call each other, and both write the shared static cachedCover, including
 * from a background thread.
 */
package com.valrerel.musicplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.NEApi;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;

import app.playback.BitmapCallback;
import app.playback.SongListStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.flac.FlacFileReader;
import org.jaudiotagger.audio.generic.AudioFileReader2;
import org.jaudiotagger.audio.mp3.MP3FileReader;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.InvalidTagException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.StandardArtwork;

public abstract class MediaFileUtils {
    /**
     * Last cover decoded by loadAlbumCover or loadCoverImage, shared by every caller; a failed
     * decode in loadCoverImage sets it to null.
     */
    public static Bitmap cachedCover = null;

    public static String getSongId(String url) {
        if (url.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            if (url.contains("/api/song") || url.contains("/api/cover") || url.contains("/api/lyric")) {
                if (url.contains("?id=")) {
                    try {
                        return url.split("\\?id=")[1].split("&")[0];
                    } catch (Exception e) {
                        // Reached for a URL ending in "?id=": split drops the trailing empty
                        // piece, so index 1 is out of bounds.
                        return "-2";
                    }
                }
            }
        }
        return "-1";
    }

    /**
     * Same parsing as getSongId, but only for URLs containing /api/playlist, with "-1" for a
     * non-match and "-2" for an empty trailing id.
     */
    public static String getPlaylistId(String url) {
        if (url.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            if (url.contains("/api/playlist")) {
                if (url.contains("?id=")) {
                    try {
                        return url.split("\\?id=")[1].split("&")[0];
                    } catch (Exception e) {
                        return "-2";
                    }
                }
            }
        }
        return "-1";
    }

    /**
     * Builds metadata from the Song's own fields without touching any file, so mimetype is the
     * string "null", bitrate "0" and size 0 bytes, and the result is still marked valid.
     */
    public static Data.Metadata getMetadataFromSong(Song song) {
        Data.Metadata metadata = new Data.Metadata();
        metadata.title = song.getSongTitle();
        metadata.album = song.getAlbumName();
        metadata.artist = song.getArtistName();
        metadata.duration = String.valueOf(song.getSongDuration());
        metadata.mimetype = "null";
        metadata.bitrate = "0";
        metadata.sizeLong = 0L;
        metadata.sizeByte = ConvertUtils.byte2FitMemorySize(metadata.sizeLong, 3);
        metadata.isValid = true;
        return metadata;
    }

    /**
     * Only runs when the finished audio file is cached. It then deletes that file and its
     * ".download" partial, plus any cached cover and lyric. The cover and lyric are skipped when
     * null or the string "null".
     */
    public static void clearSongCache(Song song) {
        if (isAudioCached(song.getSongPath())) {
            if (song.getSongPath().matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") ||
                song.getSongPath().matches("^NETEASE:[0-9]+") ||
                song.getSongPath().matches("^BV[a-zA-Z0-9]+")
            ) {
                // The cache key is computed from the full path, matching isAudioCached and
                // getLocalAudioPath.
                FileUtils.delete(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(song.getSongPath()));
                FileUtils.delete(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(song.getSongPath()) + ".download");
                // The cover's cache key is taken from the plain cover URL, as loadCoverImage does
                // with its coverNameCache argument.
                if(song.getCover() != null && !song.getCover().equals("null"))
                    FileUtils.delete(AppPreferences.getCacheFolder() + "/image/" + MusicService.cacheKeyResolver.a(song.getCover()));
                if(song.getLyricPath() != null && !song.getLyricPath().equals("null"))
                    FileUtils.delete(AppPreferences.getCacheFolder() + "/lrc/" + MusicService.cacheKeyResolver.a(song.getLyricPath()));
            } else if (song.getSongPath().matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
                FileUtils.delete(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(song.getSongPath().substring(7)));
                FileUtils.delete(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(song.getSongPath().substring(7)) + ".download");
                if(song.getLyricPath() != null && !song.getLyricPath().equals("null"))
                    FileUtils.delete(AppPreferences.getCacheFolder() + "/lrc/" + MusicService.cacheKeyResolver.a(song.getLyricPath().substring(7)));
            }
        }
    }

    /**
     * True only when the finished audio file exists in the cache. Local file paths and unknown
     * schemes give false even if the file exists.
     */
    public static boolean isAudioCached(String url) {
        if (url.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") ||
            url.matches("^NETEASE:[0-9]+") ||
            url.matches("^BV[a-zA-Z0-9]+")
        ) {
            return FileUtils.isFileExists(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url));
        } else if (url.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            return FileUtils.isFileExists(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url.substring(7)));
        }
        return false;
    }

    /**
     * Checks for the partial ".download" file that sits beside the finished audio file under the
     * same key.
     */
    public static boolean isDownloadCached(String url) {
        if (url.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") ||
            url.matches("^NETEASE:[0-9]+") ||
            url.matches("^BV[a-zA-Z0-9]+")
        ) {
            return FileUtils.isFileExists(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url) + ".download");
        } else if (url.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            return FileUtils.isFileExists(AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url.substring(7)) + ".download");
        }
        return false;
    }

    /**
     * Builds the cache path whether or not the file exists; callers check with isAudioCached
     * first. For local files and unknown schemes it returns null.
     */
    public static String getLocalAudioPath(String url) {
        if (url.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") ||
            url.matches("^NETEASE:[0-9]+") ||
            url.matches("^BV[a-zA-Z0-9]+")
        ) {
            return AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url);
        } else if (url.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            return AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url.substring(7));
        }
        return null;
    }

    /**
     * Same as getLocalAudioPath with the ".download" suffix; null for paths outside the four
     * remote schemes.
     */
    public static String getLocalDownloadPath(String url) {
        if (url.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") ||
            url.matches("^NETEASE:[0-9]+") ||
            url.matches("^BV[a-zA-Z0-9]+")
        ) {
            return AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url) + ".download";
        } else if (url.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            return AppPreferences.getCacheFolder() + "/audio/" + MusicService.cacheKeyResolver.a(url.substring(7)) + ".download";
        }
        return null;
    }

    /**
     * Returns the first LYRICS field from the file's tag. When there is no tag or reading fails,
     * it returns a single line stamped [00:00.00], so the caller can still parse the result as LRC
     * text.
     */
    public static String readLyricsFromFile(String filePath) {
        String lyrics;
        try {
            AudioFile f = AudioFileIO.read(new File(filePath));
            Tag tag = f.getTag();
            if (tag != null) {
                lyrics = tag.getFirst(FieldKey.LYRICS);
            } else {
                lyrics = "[00:00.00] 音乐标签不存在";
            }
        } catch (Exception e) {
            lyrics = "[00:00.00] 读取音乐标签失败";
        }
        return lyrics;
    }

    /**
     * For a remote path, returns the real file's metadata when the audio is cached, and otherwise
     * copies the fields of the Song found by path in SongListStore.
     */
    public static Data.Metadata getWebMetadata(String url, String ext) {
        Data.Metadata metadata = new Data.Metadata();
        if (isAudioCached(url)) {
            // The cached file is read as a local file, so size, bitrate and tags come from the
            // downloaded audio rather than the song list.
            return getLocalMetadata(MediaFileUtils.getLocalAudioPath(url), ext);
        }
        Song song = SongListStore.findSongByPath(url);

        metadata.sizeLong = song.getSize();
        metadata.sizeByte = ConvertUtils.byte2FitMemorySize(metadata.sizeLong, 3);
        metadata.title = song.getSongTitle();
        metadata.album = song.getAlbumName();
        metadata.artist = song.getArtistName();
        metadata.duration = String.valueOf(song.getSongDuration());
        metadata.mimetype = song.getType();
        // Duration is in milliseconds, so size / (ms / 8000.0) equals bytes * 8 / seconds in
        // bit/s. For 4,000,000 bytes over 250,000 ms: 250000 / 8000.0 = 31.25, and 4,000,000 /
        // 31.25 = 128000. With zero duration the double division is infinite, and the cast yields
        // Long.MAX_VALUE, or 0 when size is also 0.
        metadata.bitrate = String.valueOf((long) (song.getSize()/ (song.getSongDuration() / 8000.0)));

        Log.e("getWebMetadata", "size:"+metadata.sizeLong);
        Log.e("getWebMetadata", "duration:"+song.getSongDuration());
        Log.e("getWebMetadata", "bitrate:"+metadata.bitrate);

        metadata.isValid = true;
        return metadata;
    }

    /**
     * http(s) and WEBDAV paths are sent to getWebMetadata. Any other path, NETEASE and BV
     * included, is opened as a file. Any exception gives a fresh Data.Metadata that this method
     * never marks valid.
     */
    public static Data.Metadata getLocalMetadata(String filePath, String ext) {
        try {
            if (filePath.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
                return getWebMetadata(filePath, ext);
            } else if (filePath.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
                return getWebMetadata(filePath, ext);
            }
            // With no extension given, the file name's extension picks the jaudiotagger reader.
            if (ext == null) {
                ext = FileUtils.getFileExtension(filePath);
            }
            Data.Metadata metadata = new Data.Metadata();
            // readAs takes the reader from ext instead of the file name, so cache files named by
            // key can still be parsed.
            AudioFile f = AudioFileIO.readAs(new File(filePath), ext);
            Tag tag = f.getTag();
            AudioHeader audioHeader = f.getAudioHeader();
            if (audioHeader != null) {
                // 转换为毫秒长度
                metadata.duration = String.valueOf(audioHeader.getTrackLength() * 1000);
                metadata.mimetype = ext.toLowerCase();
                // 比特率无法解析时按文件大小估算
                try {
                    // A header bitrate string that is not a plain integer falls through to the
                    // size-based estimate.
                    metadata.bitrate = String.valueOf(Long.parseLong(audioHeader.getBitRate()));
                } catch (NumberFormatException e) {
                    File file = FileUtils.getFileByPath(filePath);
                    long size = (file == null) ? 0 :
                        FileUtils.getLength(file);
                    // The estimate works out to kbit/s with 1024 as the unit: 5,242,880 bytes over
                    // 320 s gives 41,943,040 / 320 = 131,072, and 131,072 / 1024 = 128. A zero
                    // track length throws ArithmeticException here, which the outer catch turns
                    // into empty metadata.
                    metadata.bitrate = String.valueOf(size * 8L / audioHeader.getTrackLength() / 1024L);
                }
            }
            // Size and title, album and artist are filled only when a tag exists, and duration,
            // mimetype and bitrate only when a header exists. The result is marked valid either
            // way, so some fields may be unset.
            if (tag != null) {
                File file = FileUtils.getFileByPath(filePath);
                metadata.sizeLong = (file == null) ? 0L :
                    FileUtils.getLength(file);
                metadata.sizeByte = ConvertUtils.byte2FitMemorySize(metadata.sizeLong, 3);
                metadata.title = tag.getFirst(FieldKey.TITLE);
                metadata.album = tag.getFirst(FieldKey.ALBUM);
                metadata.artist = tag.getFirst(FieldKey.ARTIST);
            }
            metadata.isValid = true;
            return metadata;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GetMetaData", ext+"->"+filePath);
        }
        return new Data.Metadata();
    }

    /**
     * Gets a cover bitmap and also passes it to callback when callback is non-null. Remote song
     * paths use the song's cover URL through loadCoverImage. WebDAV songs use the cached audio
     * file. Any other path is read as a local audio file, and its artwork is decoded.
     */
    public static Bitmap loadAlbumCover(BitmapCallback callback, String filePath, String ext) {
        try {
            if (filePath.equals(null)) {
                if (callback != null) callback.onBitmapReady(cachedCover);
                return cachedCover;
            }
            // Remote song paths never reach the file-reading code below; their result is whatever
            // loadCoverImage returns.
            if (filePath.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") || //远程
                    filePath.matches("^NETEASE:[0-9]+") ||
                    filePath.matches("^BV[a-zA-Z0-9]+")
            ) {
                filePath = SongListStore.findSongByPath(filePath).getCover();
                Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
                if (serverSettings.token.length() == 32 && serverSettings.sid != null && !serverSettings.sid.equals("") &&
                        (filePath.startsWith(serverSettings.serverUrl) || filePath.startsWith(serverSettings.url))) {
                    if (filePath.contains("?")) {
                        // The plain URL goes in as the cache-name argument, so the image cache key
                        // does not change with the token.
                        return loadCoverImage(callback, filePath + "&token=" + serverSettings.token + ((AppPreferences.isServerAdminMode()) ? "&am=1" : "&am=0"), filePath);
                    } else {
                        return loadCoverImage(callback, filePath + "?token=" + serverSettings.token + ((AppPreferences.isServerAdminMode()) ? "&am=1" : "&am=0"), filePath);
                    }
                }
                // Covers from other hosts are loaded unchanged and use the same URL as their cache
                // key.
                return loadCoverImage(callback, filePath, filePath);
            } else if (filePath.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
                // The finished file is preferred over the partial ".download" one, whose tag may
                // still be readable.
                if (isAudioCached(filePath)) {
                    filePath = getLocalAudioPath(filePath);
                } else if (isDownloadCached(filePath)) {
                    filePath = getLocalDownloadPath(filePath);
                } else {
                    // With nothing cached, this returns null without calling callback.
                    return null;
                }
            }
            // If the file is missing, control falls to the end, which reports null to callback.
            if (FileUtils.isFileExists(filePath)) {
                AudioFile f;
                if (ext == null) f = AudioFileIO.read(new File(filePath));
                else f = AudioFileIO.readAs(new File(filePath), ext);
                Tag tag = f.getTag();
                if (tag != null) {
                    // Any failure while reading the tag or decoding the artwork bytes is caught
                    // below and ends with callback(null) and null.
                    StandardArtwork artworkObject = (StandardArtwork) tag.getFirstArtwork();
                    // Each successful decode replaces the shared cachedCover.
                    cachedCover = BitmapFactory.decodeByteArray(artworkObject.getBinaryData(), 0, artworkObject.getBinaryData().length);
                    if (callback != null) callback.onBitmapReady(cachedCover);
                    return cachedCover;
                } else {
                    if (callback != null) callback.onBitmapReady(null);
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GetAlbumCover", ext+"->"+filePath);
        }
        if (callback != null) callback.onBitmapReady(null);
        return null;
    }

    /**
     * Uses the cached image file when present and otherwise returns null immediately (the shared
     * cachedCover is another song's image, which the loader below would keep as this one's). The
     * real result arrives later through the callback, on a background thread.
     */
    public static Bitmap loadCoverImage(BitmapCallback callback, String filePath, String coverNameCache) {
        // The string "null" is treated like a null reference, as in clearSongCache.
        if (filePath != null && !filePath.equals("null")) {
            // The key comes from coverNameCache, while filePath may carry a token and is only used
            // for loading.
            String imageCovered = MusicService.cacheKeyResolver.a(coverNameCache);
            if (FileUtils.isFileExists(AppPreferences.getCacheFolder() + "/image/" + imageCovered)) {
                String filename = AppPreferences.getCacheFolder() + "/image/" + imageCovered;
                Bitmap bm = null;
                // try-with-resources closes the stream. If decoding fails or yields null,
                // cachedCover is set to null and callback receives null.
                try (FileInputStream fis = new FileInputStream(filename)) {
                    bm = BitmapFactory.decodeStream(fis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cachedCover = bm;
                if (callback != null) callback.onBitmapReady(bm);
                return cachedCover;
            } else {
                // 本地无缓存时在后台线程加载封面
                new Thread(new Runnable() {
                    public void run() {
                        // Reads the cover with an assumed "mp3" extension; an http(s) cover is
                        // fetched below, as loadAlbumCover would only start this loader again for it.
                        WeakReference<Bitmap> coverImage = new WeakReference<>(filePath.matches("^(https?)://.+") ? null : loadAlbumCover(null, filePath, "mp3"));
                        // A decoded cover is saved to /image/ under the same key when auto-cache
                        // is on, so the next call takes the cached-file branch. Without a cover, a
                        // single "cover" load task for this path is started unless one is already
                        // pending.
                        if(coverImage.get() != null){
                            if(AppPreferences.getAutoCacheEnabled()){
                                Bitmap bm = coverImage.get();
                                saveBitmap(imageCovered, bm);
                            }
                        } else if (!RepeatTaskCoordinator.hasPendingRepeatTask(filePath,"cover")) {
                            // The download hands its cover to the callback itself.
                            SongTaskTool.singleSongLoadTask(callback,SongListStore.findSongByPath(filePath),"cover");
                            return;
                        }
                        // Reached with a decoded cover, or with null when a cover task for this
                        // path is already pending.
                        if (callback != null) callback.onBitmapReady(coverImage.get());
                    }
                }).start();
                // The caller gets null at once on a cache miss; the loaded cover comes later
                // through callback.
                return null;
            }
        }
        return null;
    }

    /**
     * Formats milliseconds as "0:SS" under a minute, "M:SS" under an hour, and "H:MM:SS"
     * otherwise, padding only the parts after the first. For example, 125,000 gives "2:05" and
     * 3,723,000 gives "1:02:03".
     */
    public static String formatDuration(long time) {
        if (time < 60 * 1000) {
            return "0:" + String.format(Locale.getDefault(), "%02d", (time%(60 * 1000)/1000));
        } else if (time < 60 * 60 * 1000) {
            return time%(60 * 60 * 1000)/(60 * 1000) + ":" + String.format(Locale.getDefault(), "%02d", (time%(60 * 1000)/1000));
        } else {
            return time/(60 * 60 * 1000) + ":" + String.format(Locale.getDefault(), "%02d", (time%(60 * 60 * 1000)/(60 * 1000))) + ":" + String.format(Locale.getDefault(), "%02d", (time%(60 * 1000)/1000));
        }
    }

    /**
     * Writes the bitmap as an 80-quality JPEG into the image cache under the given name, replacing
     * any file there; JPEG keeps no alpha channel. If the directory cannot be created, it only
     * logs and returns.
     */
    public static void saveBitmap(String filename, Bitmap bitmap) {
        Log.d("Save Bitmap", "Ready to save picture");
        String savePath = AppPreferences.getCacheFolder() + "/image/";
        Log.d("Save Bitmap", "Save Path=" + savePath);
        if (!FileUtils.createOrExistsDir(savePath)) {
            Log.d("Save Bitmap", "TargetPath isn't exist");
        } else {
            File imagePath = new File(savePath, filename);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
                Log.d("Save Bitmap", "The picture is save to your phone!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bitmap takes the drawable's intrinsic size. Drawables without one report -1, and
     * Bitmap.createBitmap rejects a non-positive size with IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        //创建bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                //bitmap 高宽度等于drawable的高宽
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                //设置bitmap色彩
                drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 //像素点包括透明色
                        : Bitmap.Config.RGB_565); //不透明时无需透明通道
        Canvas canvas = new Canvas(bitmap);
        //将drawable内容画到画布中
        drawable.setBounds(
                0, 0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The listener is attached before LoadLyric starts, so the result reaches callback through the
     * listener together with the song and originalUrl.
     */
    public static void loadLyric(String originalUrl,  Song song, ResultCallback callback) {
        LyricData lyricData = new LyricData();
        lyricData.setOnLyricLoadCallback(new LyricLoadListener(song, originalUrl, lyricData, callback));
        lyricData.LoadLyric(song);
    }

    /**
     * With an empty ext, the file is tried as MP3 and then as FLAC. The first reader that yields a
     * tag sets ext, and the file is renamed by appending it, so "/c/abc" becomes "/c/abc.mp3". The
     * returned path is the one to use afterwards, because it may differ from the input.
     */
    public static String writeTagToFile(File file, String ext, Data.Metadata metadata, String lyric, StandardArtwork artworkObject)
        throws IOException, CannotReadException, CannotWriteException, InvalidAudioFrameException, ReadOnlyFileException, FieldDataInvalidException, InvalidTagException, TagException {
        AudioFileReader2 flacFileReader = new FlacFileReader();
        MP3FileReader mp3FileReader = new MP3FileReader();

        AudioFile audioFile = null;
        Tag tag = null;
        if (ext.equals("")) {
            audioFile = mp3FileReader.read(file);
            tag = audioFile.getTag();
            if(tag != null) { // rename mp3
                ext = "mp3";
                File rename = new File(file.getAbsoluteFile() + "." + ext);
                FileUtils.move(file, rename);
                file = rename;
            } else {
                audioFile = flacFileReader.read(file);
                tag = audioFile.getTag();
                if(tag != null) { // rename flac
                    ext = "flac";
                    File rename = new File(file.getAbsoluteFile() + "." + ext);
                    FileUtils.move(file, rename);
                    file = rename;
                }
            }
        }

        // Re-reading binds audioFile to the renamed file, so commit writes there. Extensions other
        // than mp3 and flac leave tag null, unless the empty-ext probe above set it.
        if(ext.equalsIgnoreCase("mp3")) {
            audioFile = mp3FileReader.read(file);
            tag = audioFile.getTag();
        } else if(ext.equalsIgnoreCase("flac")) {
            audioFile = flacFileReader.read(file);
            tag = audioFile.getTag();
        }

        // Without a tag nothing is written, and the path comes back unchanged apart from any
        // rename.
        if(tag == null) {
            return file.getAbsolutePath();
        } else {
            try {
                // Title and artist are deleted before addField so that only one value remains.
                // Album and lyrics use setField, whose delete call sits just before it.
                tag.deleteField(FieldKey.TITLE);
                tag.addField(FieldKey.TITLE, metadata.title);
                tag.deleteField(FieldKey.ARTIST);
                tag.addField(FieldKey.ARTIST, metadata.artist);
                tag.deleteField(FieldKey.ALBUM);
                tag.setField(FieldKey.ALBUM, metadata.album);
                tag.deleteField(FieldKey.LYRICS);
                tag.setField(FieldKey.LYRICS, lyric);
                // Existing cover art is kept, and artworkObject is written only when the file has
                // none.
                if (!tag.hasField(FieldKey.COVER_ART)) tag.setField(artworkObject);
                audioFile.setTag(tag);
                audioFile.commit();
            } catch (NoClassDefFoundError e) {
                audioFile.setTag(tag);
                audioFile.commit();
            }

            return file.getAbsolutePath();
        }
    }

    public static String getNeteaseSongUrl(int agentType, NEApi.Tracks info) {
        if (info.noCopyrightRcmd != null) {
            return "no_copyright_" + info.id;
        } else {
            if (agentType == 1) {
                return "NETEASE:"+info.id;
            } else if (AppPreferences.prefs.getBoolean("alwaysApi", false)){
                return "NETEASE:"+info.id;
            } else {
                return AppPreferences.getServerConfig().nApiSong.replace("${id}", String.valueOf(info.id));
            }
        }
    }

    /**
     * Types 2, and 4, 6 or 7 when isApiLevelOk fails for their letter, keep the earth icon.
     * Numbers outside 0 to 7 get the warning icon.
     */
    public static int getSourceIcon(int it) {
        // 按来源类型返回图标
        int resId= R.drawable.round_earth_24;
        switch (it) {
            case 0: {
                resId = R.drawable.round_queue_music_24;
                break;
            }
            case 1: {
                resId = R.drawable.outline_folder_24;
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                resId = R.drawable.round_cloud_queue_24;
                break;
            }
            case 4: {
                if (AppPreferences.isApiLevelOk('N')) {
                    resId = R.drawable.baseline_netease_24;
                }
                break;
            }
            case 5: {
                resId = R.drawable.round_filter_drama_24;
                break;
            }
            case 6: {
                if (AppPreferences.isApiLevelOk('B')) {
                    resId = R.drawable.baseline_bilibili_24;
                }
                break;
            }
            case 7: {
                if (AppPreferences.isApiLevelOk('Q')) {
                    resId = R.drawable.baseline_qqmusic_24;
                }
                break;
            }
            default: {
                resId = R.drawable.round_warning_24;
            }
        }
        return resId;
    }

    /**
     * The scheme is checked in order: http(s), WEBDAV, NETEASE, BV, then an existing local file,
     * with the warning icon for anything else. Remote schemes show a "done" or "offline" icon once
     * isAudioCached finds the audio.
     */
    public static int getPathIcon(String path) {
        if (path.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
            // The empty-string guards matter because startsWith("") is always true, so an unset
            // server URL would otherwise mark every http(s) path as a server song.
            if ((!serverSettings.serverUrl.equals("") && path.startsWith(serverSettings.serverUrl)) || (!serverSettings.url.equals("") && path.startsWith(serverSettings.url))) {
                if (isAudioCached(path)) {
                    return R.drawable.outline_cloud_done_24;
                } else {
                    return R.drawable.round_cloud_queue_24;
                }
            } else {
                if (isAudioCached(path)) {
                    return R.drawable.outline_offline_pin_24;
                } else {
                    return R.drawable.round_earth_24;
                }
            }
        } else if (path.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            if (isAudioCached(path)) {
                return R.drawable.baseline_cloud_done_24;
            } else {
                return R.drawable.round_filter_drama_24;
            }
        } else if (path.matches("^NETEASE:[0-9]+")) {
            if (isAudioCached(path)) {
                return R.drawable.outline_offline_pin_24;
            } else {
                return R.drawable.baseline_netease_24;
            }
        } else if (path.matches("^BV[a-zA-Z0-9]+")) {
            if (isAudioCached(path)) {
                return R.drawable.outline_offline_pin_24;
            } else {
                return R.drawable.baseline_bilibili_24;
            }
        } else if (FileUtils.isFileExists(path)) {
            return R.drawable.round_phone_android_24;
        } else {
            return R.drawable.round_warning_24;
        }
    }
}
