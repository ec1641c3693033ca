package app.playback;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import playback.RotationListener;

/**
 * The song lists kept in the preferences: the list index under "allSonglistList2" and the songs of
 * each list under "SONGLIST_" plus the list's full name ("name ◎author"). refresh() reads them
 * into memory at start; every change is written back at once.
 */
public final class SongListStore {
    /**
     * Queue title of the temporary list that the play/queue actions hand to the service.
     */
    private static final String TEMP_LIST = "AddListTemp";
    private static final HashSet<String> AUDIO_TYPES = new HashSet<>(Arrays.asList(
            "mp3", "flac", "m4a", "aac", "ogg", "opus", "wav", "ape", "wma", "amr"));

    private static final ArrayList<Data.SongList> songLists = new ArrayList<>();
    /**
     * Lists by full name ("name ◎author").
     */
    public static final HashMap<String, Data.SongList> songListMap = new HashMap<>();
    /**
     * Every song of every list, by path.
     */
    public static final HashMap<String, Song> songMap = new HashMap<>();
    /**
     * The songs of the temporary list (TEMP_LIST).
     */
    public static ArrayList<Song> pendingSongs = new ArrayList<>();
    /**
     * The request of the list being loaded, cancelled when the page leaves the list.
     */
    public static Call currentCall;
    /**
     * The spinning refresh button of the list being loaded.
     */
    public static ObjectAnimator rotateAnimator;

    /**
     * Reads the list index and the songs of every list from the preferences.
     */
    public static synchronized void refresh() {
        songLists.clear();
        songListMap.clear();
        for (Object o : AppPreferences.getSongListList()) {
            Data.SongList songList = (Data.SongList) o;
            songLists.add(songList);
            songListMap.put(songList.getName(), songList);
        }
        indexSongs();
    }

    /**
     * The stored lists themselves (not a copy): the song-list page keeps this list in its adapter
     * and only redraws it after a list is added, moved or deleted.
     */
    public static synchronized ArrayList<Data.SongList> getSongLists() {
        return songLists;
    }

    public static synchronized ArrayList<String> getListNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Data.SongList songList : songLists) {
            names.add(songList.getName());
        }
        return names;
    }

    /**
     * The number of different songs over all lists.
     */
    public static synchronized int getSongCount() {
        return songMap.size();
    }

    /**
     * Adds a list at the end; false when a list of that name exists.
     */
    public static synchronized boolean addSongList(Data.SongList songList) {
        if (songListMap.containsKey(songList.getName())) {
            return false;
        }
        songLists.add(songList);
        songListMap.put(songList.getName(), songList);
        saveIndex();
        return true;
    }

    /**
     * Puts updated in the place of old (found by name). A new name takes the songs along; false
     * when old is unknown or the new name belongs to another list.
     */
    public static synchronized boolean updateSongList(Data.SongList old, Data.SongList updated) {
        int index = indexOf(old.getName());
        String newName = updated.getName();
        if (index < 0 || !newName.equals(old.getName()) && songListMap.containsKey(newName)) {
            return false;
        }
        songLists.set(index, updated);
        songListMap.remove(old.getName());
        songListMap.put(newName, updated);
        if (!newName.equals(old.getName())) {
            AppPreferences.saveSongList(newName, AppPreferences.getSongList(old.getName()));
            AppPreferences.removeSongList(old.getName());
        }
        saveIndex();
        return true;
    }

    /**
     * Moves the list to newIndex, kept within the list bounds.
     */
    public static synchronized void moveSongList(int newIndex, Data.SongList songList) {
        int index = indexOf(songList.getName());
        if (index < 0) {
            return;
        }
        Data.SongList moved = songLists.remove(index);
        songLists.add(Math.max(0, Math.min(newIndex, songLists.size())), moved);
        saveIndex();
    }

    public static synchronized void deleteSongList(String name) {
        int index = indexOf(name);
        if (index < 0) {
            return;
        }
        songLists.remove(index);
        songListMap.remove(name);
        AppPreferences.removeSongList(name);
        saveIndex();
        indexSongs();
    }

    /**
     * Deletes every list of one kind (Data.SongList.SERVER, NETEASE, WEBDAV, BILIBILI, ...).
     */
    public static synchronized void removeSongListsOfKind(int kind) {
        for (Data.SongList songList : new ArrayList<>(songLists)) {
            if (songList.getKind() == kind) {
                deleteSongList(songList.getName());
            }
        }
    }

    /**
     * The songs of a list; TEMP_LIST gives the temporary list.
     */
    public static synchronized ArrayList<Song> getSongs(String name) {
        if (TEMP_LIST.equals(name)) {
            return pendingSongs;
        }
        ArrayList<Song> songs = new ArrayList<>();
        for (Object o : AppPreferences.getSongList(name)) {
            songs.add((Song) o);
        }
        return songs;
    }

    /**
     * Stores the songs as the whole content of the list and updates its count.
     */
    public static synchronized void saveSongs(String name, List songs) {
        AppPreferences.saveSongList(name, songs);
        Data.SongList songList = songListMap.get(name);
        if (songList != null) {
            songList.setCount(songs.size());
            saveIndex();
        }
        indexSongs();
    }

    /**
     * Appends the songs whose paths the list does not hold yet.
     */
    public static synchronized void addSongsToList(String name, List songs) {
        ArrayList<Song> stored = getSongs(name);
        HashSet<String> paths = new HashSet<>();
        for (Song song : stored) {
            paths.add(song.getSongPath());
        }
        for (Object o : songs) {
            Song song = (Song) o;
            if (song != null && paths.add(song.getSongPath())) {
                stored.add(song);
            }
        }
        saveSongs(name, stored);
    }

    /**
     * Removes the songs with the given paths from the list.
     */
    public static synchronized void removeSongs(String name, List<String> paths) {
        ArrayList<Song> stored = getSongs(name);
        stored.removeIf(song -> paths.contains(song.getSongPath()));
        saveSongs(name, stored);
    }

    /**
     * Removes the songs with the given paths from a list; with deleteFiles their local files are
     * deleted too. False when a file could not be deleted.
     */
    public static boolean removeSongs(Context context, Data.SongList songList, List paths, boolean deleteFiles, Cancelable callback) {
        removeSongs(songList.getName(), (List<String>) paths);
        boolean deleted = true;
        if (deleteFiles) {
            for (Object path : paths) {
                if (FileUtils.isFileExists((String) path) && !FileUtils.delete((String) path)) {
                    deleted = false;
                }
            }
        }
        return deleted;
    }

    /**
     * Writes an edited song over the stored song with the same path in every list.
     */
    public static synchronized void saveSong(Song song) {
        for (Data.SongList songList : songLists) {
            ArrayList<Song> stored = getSongs(songList.getName());
            boolean changed = false;
            for (int i = 0; i < stored.size(); i++) {
                if (stored.get(i).getSongPath().equals(song.getSongPath())) {
                    stored.set(i, song);
                    changed = true;
                }
            }
            if (changed) {
                AppPreferences.saveSongList(songList.getName(), stored);
            }
        }
        songMap.put(song.getSongPath(), song);
    }

    /**
     * The stored song of a path or media URI; null when no list holds it.
     */
    public static synchronized Song findSongByPath(String path) {
        return path == null ? null : songMap.get(path);
    }

    /**
     * Fills the temporary list with the stored songs of the given paths.
     */
    public static synchronized void setTempList(ArrayList paths) {
        ArrayList<Song> songs = new ArrayList<>();
        for (Object path : paths) {
            Song song = songMap.get((String) path);
            if (song != null) {
                songs.add(song);
            }
        }
        pendingSongs = songs;
    }

    /**
     * The WebDAV list whose folder URL starts the "WEBDAV:" media URL; null when none does.
     */
    public static synchronized Data.SongList getSongList(String mediaUrl) {
        String url = mediaUrl.startsWith("WEBDAV:") ? mediaUrl.substring(7) : mediaUrl;
        for (Data.SongList songList : songLists) {
            if (songList.getKind() == Data.SongList.WEBDAV && songList.getUrl() != null
                    && !songList.getUrl().equals("") && url.startsWith(songList.getUrl())) {
                return songList;
            }
        }
        return null;
    }

    /**
     * The song path behind a session media URI (the URI is the path itself, or a file:// URI).
     */
    public static String parseTrackUri(String mediaUri) {
        if (mediaUri == null) {
            return "null";
        }
        Uri uri = Uri.parse(mediaUri);
        return "file".equals(uri.getScheme()) ? uri.getPath() : mediaUri;
    }

    /**
     * The queue item of a song: media id = song id, media URI = song path.
     */
    public static MediaDescriptionCompat toMediaDescription(Song song) {
        return new MediaDescriptionCompat.Builder()
                .setMediaId(song.getmId())
                .setMediaUri(Uri.parse(song.getSongPath()))
                .setTitle(song.getSongTitle())
                .setSubtitle(song.getArtistName())
                .setDescription(song.getAlbumName())
                .build();
    }

    /**
     * The session metadata of the song behind a media URI; art null means the song's own cover.
     * A path that no list holds is read from the file.
     */
    public static MediaMetadataCompat getSongMetadata(String uri, Bitmap art) {
        String path = parseTrackUri(uri);
        Song song = findSongByPath(path);
        if (song == null) {
            song = new Song(path);
        }
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getmId())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getSongTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtistName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbumName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getSongDuration())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art != null ? art : song.getBitmap())
                .build();
    }

    /**
     * Adds the audio files of a folder and its sub-folders to a list, off the main thread; the
     * callback runs on the main thread (onError when the folder cannot be read).
     */
    public static void scanFolder(Context context, String listName, String folder, LoadCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File dir = new File(folder);
            if (!dir.isDirectory()) {
                handler.post(callback::onError);
                return;
            }
            List<File> files = FileUtils.listFilesInDirWithFilter(dir,
                    file -> file.isFile() && AUDIO_TYPES.contains(FileUtils.getFileExtension(file).toLowerCase(Locale.ROOT)),
                    true, (a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
            ArrayList<Song> songs = new ArrayList<>();
            for (File file : files) {
                songs.add(new Song(file.getAbsolutePath()));
            }
            addSongsToList(listName, songs);
            handler.post(callback::onLoaded);
        }).start();
    }

    /**
     * Adds all music of the device (MediaStore) to a list. Runs on the calling thread; needs the
     * storage or audio permission.
     */
    public static void addDeviceMusic(Context context, String listName) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !FileUtils.isFileExists(path)) {
                    continue;
                }
                songs.add(new Song(null, path, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        String.valueOf(cursor.getLong(4)), cursor.getLong(5)));
            }
        }
        addSongsToList(listName, songs);
    }

    /**
     * Loads a web or server list (kind 2 or 3) from its URL, the JSON array of its songs, and
     * stores them as the whole content of the list named name; the button turns while the request
     * runs. The callback runs on the main thread: onLoaded once the songs are stored, onError after
     * a toast with the failure.
     */
    public static void syncTokenSongList(Activity activity, String name, String url, ImageView button, LoadCallback callback) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(button, "rotation", 0.0F, 179.0F);
        animator.setDuration(500L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new RotationListener(3, button));
        animator.start();
        rotateAnimator = animator;
        downloadSongList(activity, name, url, animator, callback);
    }

    /**
     * Loads the songs of a server list that was just added (a created or a shared one) into the
     * list named name, like syncTokenSongList without a button.
     */
    public static void addSharedList(Activity activity, LoadCallback callback, String name, String url) {
        downloadSongList(activity, name, url, null, callback);
    }

    /**
     * Keeps the songs last loaded from a list URL under that URL.
     */
    public static synchronized void saveSongListSource(String url, List songs) {
        AppPreferences.saveSongList(url, songs);
    }

    private static void downloadSongList(Context context, String name, String url, ObjectAnimator animator, LoadCallback callback) {
        currentCall = NetworkUtils.getAsync(url, null, new Handler(Looper.getMainLooper(), msg -> {
            if (animator != null) {
                animator.cancel();
            }
            ArrayList<Song> songs = null;
            if (msg.arg1 == 200) {
                try {
                    songs = new Gson().fromJson((String) msg.obj, Data.songListType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (songs == null) {
                    Toast.makeText(context, "解析播放列表失败:" + msg.arg1, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.arg1 == -1) {
                Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "获取播放列表失败:" + msg.arg1, Toast.LENGTH_SHORT).show();
            }
            if (songs == null) {
                callback.onError();
            } else {
                saveSongs(name, songs);
                callback.onLoaded();
            }
            return true;
        }));
    }

    private static int indexOf(String name) {
        for (int i = 0; i < songLists.size(); i++) {
            if (songLists.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void saveIndex() {
        AppPreferences.saveSongListList(songLists);
    }

    private static void indexSongs() {
        songMap.clear();
        for (Data.SongList songList : songLists) {
            for (Song song : getSongs(songList.getName())) {
                songMap.put(song.getSongPath(), song);
            }
        }
    }
}
