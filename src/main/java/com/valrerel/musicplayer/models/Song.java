/*
 * Holds one track's id, title, artist, album, path, lyric location, cover, duration, size and
 * type, often using the text "null" instead of Java null as the empty marker. Constructors either
 * assign fields directly or go through one of two initSong overloads. These parse the duration and
 * fill a missing title and artist from the file name according to the filenameType preference. The
 * public overload also finds a .lrc file beside the audio or lyrics embedded in its tag. Metadata
 * and cover lookups go through MediaFileUtils and prefer a cached local copy of a remote path.
 * AppPreferences.prefs must be set up before any initSong call.
 */
package com.valrerel.musicplayer.models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.util.CryptoUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class Song implements Cloneable {
    public String mId;
    public String mTitle;
    public String mArtist;
    public String mAlbum;
    public String mPath;
    /**
     * Holds a .lrc file path, "INSIDE:" followed by the audio path when lyrics sit in the file's
     * tag, or "null"; the public initSong chooses among these.
     */
    public String mLyric;
    public String mCover;
    public long mDuration;
    public long mSize;
    public String mType;
    /**
     * Placeholders are the string "null", which getBitmap and the initSong fallbacks compare
     * against; mType defaults to mp3.
     */
    public Song(){
        mId = "null";
        mTitle = "null";
        mArtist = "null";
        mAlbum = "null";
        mPath = "null";
        mLyric = "null";
        mCover = "null";
        mDuration = 0;
        mSize = 0;
        mType = "mp3";
    }
    /**
     * Hashes the path into the id, reads tags through getMetadata (a cached copy for cached WEBDAV
     * paths) and passes them to the public initSong; data.duration must be a decimal integer
     * string or Integer.parseInt throws NumberFormatException.
     */
    public Song(String filePath){
        mPath = filePath;
        mId = CryptoUtils.hash(mPath);

        Data.Metadata data = getMetadata(mPath, null);

        initSong(mId, mPath, data.title, data.artist, data.album, data.duration, data.sizeLong, data.mimetype);
    }
    /**
     * Resolves to the private seven-argument initSong; since mTitle and mArtist are still null
     * here, both always come from filename, and lyric is stored as given with no .lrc or tag
     * lookup.
     */
    public Song(String id, String filePath, String filename, String lyric, String duration, Long sizeLong) {
        // The file extension from getFileExtension becomes the type.
        initSong(id, filePath, filename, lyric, duration, sizeLong, com.blankj.utilcode.util.FileUtils.getFileExtension(filePath));
    }
    /**
     * Sends the given tags to the public initSong, where a null or empty title, or a null artist,
     * is then filled from the path's file name.
     */
    public Song(String id, String filePath, String title, String artist, String album, String duration, Long sizeLong) {
        String type = com.blankj.utilcode.util.FileUtils.getFileExtension(filePath);
        initSong(id, filePath, title, artist, album, duration, sizeLong, type);
    }
    /**
     * Assigns every field as passed with no lookup; sizeLong is auto-unboxed into the long mSize,
     * so passing null throws NullPointerException.
     */
    public Song(String id, String title, String artist, String album, String path, String lyric, String cover, long duration, Long sizeLong, String type) {
        this.mTitle = title;
        this.mDuration = duration;
        this.mArtist = artist;
        this.mAlbum = album;
        this.mSize = sizeLong;
        this.mId = id;
        this.mPath = path;
        this.mLyric = lyric;
        this.mCover = cover;
        this.mType = type;
    }
    /**
     * Leaves mCover and mType null and mSize 0, since this constructor never assigns them.
     */
    public Song(String title, int duration, String artist, String album, String id, String songPath, String lyricPath) {
        this.mTitle = title;
        this.mDuration = duration;
        this.mArtist = artist;
        this.mAlbum = album;
        this.mId = id;
        this.mPath = songPath;
        this.mLyric = lyricPath;
    }
    /**
     * Reads metadata only for duration and size; title, artist, album and lyric are stored as
     * passed, without initSong's filename fallbacks or lyric lookup, and mCover and mType stay
     * null.
     */
    public Song(String id, String path, String name, String artist, String album, String lyric) {
        // init file data
        Data.Metadata data = getMetadata(path, null);
        this.mPath = path;
        this.mId = id;
        this.mTitle = name;
        this.mArtist = artist;
        this.mAlbum = album;
        this.mLyric = lyric;
        this.mDuration = Integer.parseInt(data.duration);
        this.mSize = data.sizeLong;
    }
    /**
     * Copies field by field; every field is a String or a primitive, so the copy shares only
     * immutable values with the source.
     */
    public Song(Song song) {
        this.mId = song.mId;
        this.mTitle = song.mTitle;
        this.mArtist = song.mArtist;
        this.mAlbum = song.mAlbum;
        this.mPath = song.mPath;
        this.mLyric = song.mLyric;
        this.mCover = song.mCover;
        this.mDuration = song.mDuration;
        this.mSize = song.mSize;
        this.mType = song.mType;
    }
    /**
     * Uses filename, not path, for the fallbacks, treats only null or "null" as a missing title,
     * and sets mLyric straight from lyric.
     */
    private void initSong(String id, String path, String filename, String lyric, String duration, Long sizeLong, String type) {
        this.mPath = path;
        if (id == null) {
            this.mId = CryptoUtils.hash(path);
        } else {
            this.mId = id;
        }
        // init file data
        this.mType = type;
        this.mDuration = Integer.parseInt(duration);
        this.mSize = sizeLong;

        // 设置默认值
        String filenameType = AppPreferences.prefs.getString("filenameType","0");
        // matches(".*-.*") must match the whole name, so it is true when a dash appears anywhere;
        // with "1", "Song - Singer" splits into "Song " and " Singer", giving title "Song" and
        // artist "Singer", while under "0" the roles swap.
        if(filenameType.equals("2") || !com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(filename).matches(".*-.*")){
            if(this.mTitle == null || this.mTitle.equals("null")) {
                this.mTitle = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(filename);
            }
            if (this.mArtist == null) {
                this.mArtist = "null";
            }
        }else if(filenameType.equals("1")){
            if(this.mTitle == null || this.mTitle.equals("null")) {
                this.mTitle = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(filename).split("-")[0].trim();
            }
            if (this.mArtist == null) {
                // split("-")[1] assumes one dash.
                this.mArtist = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(filename).split("-")[1].trim();
            }
        }else{
            if(this.mTitle == null || this.mTitle.equals("null")) {
                this.mTitle = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(filename).split("-")[1].trim();
            }
            if (this.mArtist == null) {
                this.mArtist = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(filename).split("-")[0].trim();
            }
        }
        if (this.mAlbum == null) {
            this.mAlbum = "null";
        }
        this.mLyric = lyric;
    }
    /**
     * Sets every field, applies the same filename fallbacks as the private overload but to the
     * path's base name and also for an empty title, then fills mLyric.
     */
    public void initSong(String id, String path, String title, String artist, String album, String duration, Long sizeLong, String type) {
        this.mPath = path;
        if (id == null) {
            this.mId = CryptoUtils.hash(path);
        } else {
            this.mId = id;
        }
        // init file data
        this.mTitle = title;
        this.mArtist = artist;
        this.mAlbum = album;
        this.mType = type;
        // duration must be a decimal integer string; anything else throws NumberFormatException
        // before any fallback runs.
        this.mDuration = Integer.parseInt(duration);
        this.mSize = sizeLong;

        // 设置默认值
        String filenameType = AppPreferences.prefs.getString("filenameType","0");
        if(filenameType.equals("2") || !com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path).matches(".*-.*")){
            if(this.mTitle == null || this.mTitle.equals("null") || this.mTitle.equals("")) {
                this.mTitle = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path);
            }
            if (this.mArtist == null) {
                this.mArtist = "null";
            }
        }else if(filenameType.equals("1")){
            if(this.mTitle == null || this.mTitle.equals("null") || this.mTitle.equals("")) {
                this.mTitle = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path).split("-")[0].trim();
            }
            if (this.mArtist == null) {
                this.mArtist = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path).split("-")[1].trim();
            }
        }else{
            if(this.mTitle == null || this.mTitle.equals("null") || this.mTitle.equals("")) {
                this.mTitle = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path).split("-")[1].trim();
            }
            if (this.mArtist == null) {
                this.mArtist = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path).split("-")[0].trim();
            }
        }
        if (this.mAlbum == null) {
            this.mAlbum = "null";
        }

        // Lyric
        // Only the file's own extension is swapped, not the same text in a folder name.
        String lrcPath = path.substring(0, path.length() - com.blankj.utilcode.util.FileUtils.getFileExtension(path).length()) + "lrc";
        // For "/music/a.mp3", cutting the three characters of "mp3" leaves "/music/a." and
        // appending "lrc" gives "/music/a.lrc"; an existing sidecar file wins over tag lyrics.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(lrcPath)) {
            this.mLyric = lrcPath;
        } else {
            // Any failure to read the file or its tag leaves mLyric as "null" rather than
            // propagating an exception.
            try {
                // lyrics embedded in the audio tag
                AudioFile file = AudioFileIO.read(new File(path));
                Tag tag = file.getTag();
                // An empty LYRICS value counts the same as a missing tag, so only non-empty
                // embedded lyrics set the marker.
                if (tag != null && !tag.getFirst(FieldKey.LYRICS).equals("")) {
                    this.mLyric = "INSIDE:"+path;
                } else {
                    this.mLyric = "null";
                }
            } catch (Exception e) {
                // 歌词获取错误//
                this.mLyric = "null";
            }
        }
    }
    /**
     * Treats duration as milliseconds: 185000 gives 3 whole minutes and 185 - 180 = 5 seconds, so
     * "03:05"; minutes are not capped, so 6000000 gives "100:00".
     */
    @NonNull
    public static String formatDuration(int duration) {
        return String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) duration), TimeUnit.MILLISECONDS.toSeconds((long) duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
    }
    /**
     * Values of 1000 or more keep only their last three digits, so 2005 becomes 5 and 1012 becomes
     * 12; smaller values, including negatives, pass through unchanged.
     */
    public static int formatTrack(int track) {
        return track >= 1000 ? track % 1000 : track;
    }
    public final String getLyricPath() {
        return mLyric;
    }
    /**
     * Stores null as the string "null" to keep the empty marker used elsewhere in the class.
     */
    public void setLyricPath(String lyric) {
        if (lyric == null) {
            mLyric = "null";
        } else {
            mLyric = lyric;
        }
    }
    @NonNull
    public final String getSongPath() {
        return mPath;
    }
    @Nullable
    public Bitmap getBitmap() {
        if (mCover != null && !mCover.equals("null")) {
            return MediaFileUtils.loadAlbumCover(null,mCover,null);
        } else if (com.blankj.utilcode.util.FileUtils.isFileExists(mPath)) {
            return MediaFileUtils.loadAlbumCover(null, mPath,mType);
        } else if ((mCover == null || mCover.equals("null"))&& MediaFileUtils.isAudioCached(mPath)) {
            return MediaFileUtils.loadAlbumCover(null, MediaFileUtils.getLocalAudioPath(mPath),mType);
        } else {
            return null;
        }
    }
    /**
     * Returns the cached local copy when isAudioCached reports one; otherwise the stored path,
     * which may be remote.
     */
    public String getCacheFilePath() {
        if(MediaFileUtils.isAudioCached(mPath)) {
            return MediaFileUtils.getLocalAudioPath(mPath);
        } else {
            return mPath;
        }
    }
    @NonNull
    public final String getSongTitle() {
        return mTitle;
    }
    public final long getSongDuration() {
        return mDuration;
    }
    public final String getArtistName() {
        if (mArtist == null) {
            return "null";
        } else {
            return mArtist;
        }
    }
    @NonNull
    public final String getAlbumName() {
        if (mAlbum == null) {
            return "null";
        } else {
            return mAlbum;
        }
    }
    public Long getSize() {
        return mSize;
    }
    public String getCover() {
        if (mCover != null) {
            return mCover;
        }
        return "null";
    }
    public void setCover(String cover) {
        this.mCover = cover;
    }
    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    /**
     * Ignores null, so mArtist cannot be cleared through this setter; setmTitle has no such guard.
     */
    public void setmArtist(String mArtist) {
        if(mArtist != null)
            this.mArtist = mArtist;
    }
    public void setmAlbum(String mAlbum) {
        if(mAlbum != null)
            this.mAlbum = mAlbum;
    }
    public void setDuration(long duration) {
        this.mDuration = duration;
    }
    public void setPath(String mPath) {
        this.mPath = mPath;
    }
    public void setSize(Long mSize) {
        this.mSize = mSize;
    }
    public void setmId(String mId) {
        this.mId = mId;
    }
    /**
     * Hashes the path when no id is set but does not store the result, so each such call hashes
     * again.
     */
    public String getmId() {
        if(mId == null){
            return CryptoUtils.hash(mPath);
        }
        return mId;
    }
    public String getType() {
        return mType;
    }
    public void setType(String mType) {
        this.mType = mType;
    }
    /**
     * Uses the cached copy only when the path has the WEBDAV:http(s):// form and a cached copy
     * exists; every other path goes straight to getLocalMetadata.
     */
    private static Data.Metadata getMetadata(String filePath, @Nullable String extension) {
        if(filePath.matches("^WEBDAV:(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")
                && MediaFileUtils.isAudioCached(filePath)) {
            return MediaFileUtils.getLocalMetadata(MediaFileUtils.getLocalAudioPath(filePath), extension);
        } else {
            return MediaFileUtils.getLocalMetadata(filePath, extension);
        }
    }
    /**
     * Checks the cache first, then builds metadata from this Song's own fields for uncached
     * http(s) URLs instead of reading them, and otherwise reads the local file with mType as the
     * extension hint.
     */
    public Data.Metadata getMetadata() {
        if(MediaFileUtils.isAudioCached(mPath)) {
            return getMetadata(MediaFileUtils.getLocalAudioPath(mPath),mType);
        } else if(mPath.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            return new Data.Metadata(this);
        } else {
            return getMetadata(mPath,mType);
        }
    }
    /**
     * super.clone copies every field shallowly; the setmTitle and setmArtist calls matter only
     * when that fails, so the fresh default Song gets this title and artist (a null artist leaves
     * "null") and keeps its other defaults.
     */
    @Override
    @NonNull
    public Song clone() {
        Song song = null;
        try{
            song = (Song) super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
            song = new Song();
        }
        song.setmTitle(this.mTitle);
        song.setmArtist(this.mArtist);
        return song;
    }

    /**
     * Prints all ten fields on one line; mDuration is shown raw rather than through
     * formatDuration.
     */
    @NonNull
    @Override
    public String toString() {
        return "Song{" +
                "mID='" + mId + "'" +
                "mTitle='" + mTitle + "', " +
                "mDuration=" + mDuration + ", " +
                "mPath='" + mPath + "', " +
                "mAlbumName='" + mAlbum + "', " +
                "mArtistName='" + mArtist + "', " +
                "mLyric='" + mLyric + "', " +
                "mCover='" + mCover + "', " +
                "mSize='" + mSize + "', " +
                "mType='" + mType + "'" +
                '}';
    }
}
