package app.playback;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;
import android.provider.MediaStore;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import app.util.AppUtils;
import app.util.CryptoUtils;
import loading.LoadingDialog;
import playback.RotationListener;
import com.valrerel.musicplayer.models.BiliApi;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.NEApi;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.TaskState;
import com.valrerel.musicplayer.utils.WebDavTask;

import app.util.CryptoUtils;
import dav.DavResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;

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
    /**
     * scanFolder and syncSongList lower-case the extension before this lookup, so every entry must
     * be lower-case.
     */
    private static final HashSet<String> AUDIO_TYPES = new HashSet<>(Arrays.asList(
            "mp3", "flac", "m4a", "aac", "ogg", "opus", "wav", "ape", "wma", "amr"));

    /**
     * Must hold the same lists as songListMap; its order is the order shown and saved.
     */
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
        // With two stored lists of one name, both stay in songLists but the map keeps the later
        // one.
        for (Object o : AppPreferences.getSongListList()) {
            Data.SongList songList = (Data.SongList) o;
            songLists.add(songList);
            songListMap.put(songList.getName(), songList);
        }
        // Runs after songLists is refilled, since it walks songLists to rebuild songMap.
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
        // List names are unique; every change by name relies on it.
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
        // && binds tighter than ||, so this fails when old is unknown, or when the name changes to
        // one another list already has.
        if (index < 0 || !newName.equals(old.getName()) && songListMap.containsKey(newName)) {
            return false;
        }
        songLists.set(index, updated);
        // Removing before putting keeps an update under the same name in the map.
        songListMap.remove(old.getName());
        songListMap.put(newName, updated);
        if (!newName.equals(old.getName())) {
            // The songs are copied under the new key before the old key goes; songMap needs no
            // rebuild, as the paths stay the same.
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
        // The bound is taken after removal: with 5 lists, 9 lands at index 4 (the end) and -1 at
        // index 0.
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
        // The stored songs go too; indexSongs then drops the songs that only this list held from
        // songMap.
        AppPreferences.removeSongList(name);
        saveIndex();
        indexSongs();
    }

    /**
     * Deletes every list of one kind (Data.SongList.SERVER, NETEASE, WEBDAV, BILIBILI, ...).
     */
    public static synchronized void removeSongListsOfKind(int kind) {
        // Walks a copy, because deleteSongList removes from songLists during the loop.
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
            // The temporary list is returned itself; every other name gives a fresh copy read from
            // the preferences.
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
        // Every save rebuilds songMap from all lists, so its cost grows with the total number of
        // songs.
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
        // A fresh copy, except for TEMP_LIST, where the songs are appended to pendingSongs itself.
        ArrayList<Song> stored = getSongs(name);
        HashSet<String> paths = new HashSet<>();
        for (Song song : stored) {
            paths.add(song.getSongPath());
        }
        for (Object o : songs) {
            Song song = (Song) o;
            // paths.add is false for a path already stored or repeated within songs, so each path
            // is added once; null songs are skipped.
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
        // paths is a List, so each check is a linear search.
        stored.removeIf(song -> paths.contains(song.getSongPath()));
        saveSongs(name, stored);
    }

    /**
     * Removes the songs with the given paths from a list; with deleteFiles their local files are
     * deleted too. False when a file could not be deleted.
     */
    public static boolean removeSongs(Context context, Data.SongList songList, List paths, boolean deleteFiles, Cancelable callback) {
        // The songs leave the list before any file is deleted; a failed deletion does not bring
        // them back.
        removeSongs(songList.getName(), (List<String>) paths);
        boolean deleted = true;
        if (deleteFiles) {
            for (Object path : paths) {
                // A file that is already missing does not count as a failure.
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
                // Every entry with the path is replaced, also when a list holds it more than once;
                // only lists that changed are written.
                if (stored.get(i).getSongPath().equals(song.getSongPath())) {
                    stored.set(i, song);
                    changed = true;
                }
            }
            if (changed) {
                AppPreferences.saveSongList(songList.getName(), stored);
            }
        }
        // songMap takes the song even when no list holds its path.
        songMap.put(song.getSongPath(), song);
    }

    /**
     * The stored song of a path or media URI, or else the one with that cover (an online song's
     * cover URL; "null" is the marker of no cover); null when no list holds it.
     */
    public static synchronized Song findSongByPath(String path) {
        if (path == null) return null;
        Song song = songMap.get(path);
        // For the path "null" the cover search is skipped; it would match every song whose cover
        // is the "null" marker.
        return song != null || path.equals("null") ? song : findSongByCover(path);
    }

    /**
     * Fills the temporary list with the stored songs of the given paths.
     */
    public static synchronized void setTempList(ArrayList paths) {
        ArrayList<Song> songs = new ArrayList<>();
        for (Object path : paths) {
            // Paths no list holds are skipped; the others keep their order.
            Song song = songMap.get((String) path);
            if (song != null) {
                songs.add(song);
            }
        }
        // A new list replaces the old one, so a list returned earlier by getSongs(TEMP_LIST) keeps
        // its old songs.
        pendingSongs = songs;
    }

    /**
     * The WebDAV list whose folder URL starts the "WEBDAV:" media URL; null when none does.
     */
    public static synchronized Data.SongList getSongList(String mediaUrl) {
        // 7 is the length of "WEBDAV:"; the first list in list order whose URL is a prefix wins.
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
            // "null" is the same no-song marker findSongByPath checks for.
            return "null";
        }
        Uri uri = Uri.parse(mediaUri);
        return "file".equals(uri.getScheme()) ? uri.getPath() : mediaUri;
    }

    /**
     * The queue item of a song: media id = song id, media URI = song path, extra "LYRIC_URI" = its
     * lyric path (the queue rows read it).
     */
    public static MediaDescriptionCompat toMediaDescription(Song song) {
        Bundle extras = new Bundle();
        extras.putString("LYRIC_URI", song.getLyricPath());
        return new MediaDescriptionCompat.Builder()
                .setMediaId(song.getmId())
                .setMediaUri(Uri.parse(song.getSongPath()))
                .setTitle(song.getSongTitle())
                .setSubtitle(song.getArtistName())
                .setDescription(song.getAlbumName())
                .setExtras(extras)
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
            // A song of its own built from the path, used only for this metadata and not stored.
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
        // Bound to the main looper, so both callbacks run on the main thread while the scan runs
        // on its own thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File dir = new File(folder);
            if (!dir.isDirectory()) {
                handler.post(callback::onError);
                return;
            }
            // The true walks sub-folders; sorting by absolute path gives a stable order, and
            // "A.MP3" matches since the extension is lower-cased.
            List<File> files = FileUtils.listFilesInDirWithFilter(dir,
                    file -> file.isFile() && AUDIO_TYPES.contains(FileUtils.getFileExtension(file).toLowerCase(Locale.ROOT)),
                    true, (a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
            ArrayList<Song> songs = new ArrayList<>();
            for (File file : files) {
                songs.add(new Song(file.getAbsolutePath()));
            }
            // Runs on the scan thread; the lock on the store keeps it apart from main-thread
            // changes.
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
                // Rows whose file no longer exists are skipped.
                if (path == null || !FileUtils.isFileExists(path)) {
                    continue;
                }
                // The getString and getLong indexes follow the order of columns; the duration is
                // passed as text.
                songs.add(new Song(null, path, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        String.valueOf(cursor.getLong(4)), cursor.getLong(5)));
            }
        }
        addSongsToList(listName, songs);
    }

    /**
     * Reads the folders under the WebDAV folder of config (keys url, dir, user, pass): each becomes a
     * WebDAV list "folder ◎webdav" (added when missing) and gets the audio files of its folder.
     * The callback runs on the main thread once every list is loaded, or onError after a toast.
     */
    public static void loadWebdavLists(Context context, HashMap config, LoadCallback callback) {
        String url = (String) config.get("url");
        String user = (String) config.get("user");
        String pass = (String) config.get("pass");
        new WebDavTask(result -> {
            if (result.state != TaskState.SUCCEED) {
                Toast.makeText(context, "读取WebDav歌单失败\n" + result.message + "(" + result.code + ")", Toast.LENGTH_LONG).show();
                callback.onError();
                return;
            }
            ArrayList<Data.SongList> lists = new ArrayList<>();
            // The first entry is the WebDAV folder itself.
            for (int i = 1; i < result.data.size(); i++) {
                DavResource folder = (DavResource) result.data.get(i);
                Data.SongList songList = new Data.SongList(folder.getName(), "webdav", "", Data.SongList.WEBDAV,
                        webdavUrl(url, folder), 0);
                songList.setUser(user);
                songList.setPass(pass);
                // An existing list of this name is used as stored; its URL, user and password stay
                // as they were.
                if (!addSongList(songList)) {
                    songList = songListMap.get(songList.getName());
                }
                lists.add(songList);
            }
            // An array, so the anonymous callback can count down the lists still loading.
            int[] pending = {lists.size()};
            // With no folder, no sync callback would ever report, so the callback is called here.
            if (lists.isEmpty()) {
                callback.onLoaded();
            }
            for (Data.SongList songList : lists) {
                syncSongList(context, songList, new LoadCallback() {
                    @Override
                    public void onLoaded() {
                        if (--pending[0] == 0) {
                            callback.onLoaded();
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed folder counts as done, so the outer callback only hears onError
                        // when the folder index cannot be read.
                        onLoaded();
                    }
                });
            }
        }).execute(url, (String) config.get("dir"), user, pass, "", "getdirs", "1");
    }

    /**
     * Fills a WebDAV list with the audio files of its folder ("WEBDAV:" + file URL); an lrc file of
     * the same name beside a song becomes its lyric. The callback runs on the main thread, onError
     * after a toast.
     */
    public static void syncSongList(Context context, Data.SongList songList, LoadCallback callback) {
        new WebDavTask(result -> {
            if (result.state != TaskState.SUCCEED) {
                Toast.makeText(context, "读取WebDav歌单失败\n" + result.message + "(" + result.code + ")", Toast.LENGTH_LONG).show();
                callback.onError();
                return;
            }
            // All names are mapped first, so a song finds its lrc file wherever it appears in the
            // reply.
            HashMap<String, String> files = new HashMap<>();
            for (Object o : result.data) {
                DavResource file = (DavResource) o;
                files.put(file.getName(), webdavUrl(songList.getUrl(), file));
            }
            ArrayList<Song> songs = new ArrayList<>();
            for (Object o : result.data) {
                DavResource file = (DavResource) o;
                String name = file.getName();
                String type = FileUtils.getFileExtension(name).toLowerCase(Locale.ROOT);
                if (!AUDIO_TYPES.contains(type)) {
                    continue;
                }
                String path = "WEBDAV:" + files.get(name);
                // "a.mp3" looks for "a.lrc"; the lookup is an exact, case-sensitive name match.
                String lrc = files.get(FileUtils.getFileNameNoExtension(name) + ".lrc");
                // The id is the hash of the path, so it stays the same across syncs.
                songs.add(new Song(CryptoUtils.hash(path), FileUtils.getFileNameNoExtension(name), "null", "null", path,
                        lrc == null ? "null" : "WEBDAV:" + lrc, "null", 0, file.contentLength, type));
            }
            // Replaces the whole list, so files gone from the server drop out of it.
            saveSongs(songList.getName(), songs);
            callback.onLoaded();
        }).execute(songList.getUrl(), "", songList.getUser(), songList.getPass(), "", "getfiles", "1");
    }

    /**
     * The URL of a listed resource: its path (as the server sent it, so a folder keeps its "/") on
     * the server of base.
     */
    private static String webdavUrl(String base, DavResource resource) {
        return HttpUrl.get(base.trim()).resolve(resource.href.getRawPath()).toString();
    }

    /**
     * Uploads the local files of songs to the server list at url (its upload address with the
     * token), one queued task each.
     */
    public static void uploadList(android.os.Handler handler, String name, String url, List<Song> songs) {
        // ".../api/playlist?id=1" becomes ".../api/upload?id=1&token=<token>"; a URL without
        // "/api/playlist?" keeps its path.
        String uploadUrl = url.replace("/api/playlist?", "/api/upload?") + "&token=" + AppPreferences.getServerSettings().token;
        for (Song song : songs) {
            // Only songs with an existing local file are queued; online paths are skipped.
            if (FileUtils.isFileExists(song.getSongPath())) {
                com.valrerel.musicplayer.utils.UploadTaskManager.addTask(new Data.Task(uploadUrl, name, song));
            }
        }
    }

    /**
     * Keeps the songs last loaded from a list URL under that URL.
     */
    public static synchronized void saveSongListSource(String url, List songs) {
        // Stored by URL under the same key prefix as the lists, so a list whose name equals the
        // URL would share the entry.
        AppPreferences.saveSongList(url, songs);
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

    /**
     * Rebuilt from scratch; when lists share a path, the song of the later list wins.
     */
    private static void indexSongs() {
        songMap.clear();
        for (Data.SongList songList : songLists) {
            for (Song song : getSongs(songList.getName())) {
                songMap.put(song.getSongPath(), song);
            }
        }
    }

    // ---- Online lists: web (kind 2) and server lists (3), NetEase (4) and Bilibili (6) ----

    static final String BROWSER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36 Edg/122.0.0.0";
    /**
     * The page of a Bilibili favourite folder; "&ftype=collect" marks a collected collection.
     */
    private static final Pattern FAV_FOLDER = Pattern.compile("^https?://space\\.bilibili\\.com/(\\d+)/favlist\\?fid=(\\d+)(&ftype=collect)?.*");

    /**
     * The kind of the account import started last (set by the NetEase settings row).
     */
    public static int taskType;

    public static void setTaskType(int type) {
        taskType = type;
    }

    /**
     * A stored song whose cover is the given URL (a remote cover is downloaded for its song).
     */
    public static synchronized Song findSongByCover(String cover) {
        // The first match in HashMap order, which is unspecified when several songs share a cover.
        for (Song song : songMap.values()) {
            if (cover.equals(song.getCover())) {
                return song;
            }
        }
        return null;
    }

    /**
     * The nApiList URL of a NetEase playlist share link ("…/m/playlist?id=<id>&…").
     */
    public static String resolveShareApiUrl(String shareUrl) {
        String id = Uri.parse(shareUrl).getQueryParameter("id");
        // A link without id puts "" into the template; replace is literal, not a regex.
        return AppPreferences.getServerConfig().nApiList.replace("${id}", id == null ? "" : id);
    }

    /**
     * The API URL of one page (counted from 1) of a Bilibili list: a channel series or collection
     * (ServerConfig bApiSeasonRegex, bApiCollectionRegex) or a favourite folder, own or collected.
     * Null for any other link.
     */
    public static String resolveApiUrl(int page, String url) {
        Data.ServerConfig config = AppPreferences.getServerConfig();
        Uri uri = Uri.parse(url);
        // String.matches needs the whole link to match; the season pattern is checked first.
        if (url.matches(config.bApiSeasonRegex) || url.matches(config.bApiCollectionRegex)) {
            String template = url.matches(config.bApiSeasonRegex) ? config.bApiSeriesDetail : config.bApiCollection;
            // The link must have a first path segment (the mid) and a sid query parameter.
            return template.replace("${mid}", uri.getPathSegments().get(0)).replace("${sid}", uri.getQueryParameter("sid"))
                    .replace("${page}", String.valueOf(page));
        }
        Matcher folder = FAV_FOLDER.matcher(url);
        if (folder.matches()) {
            // Group 3 is the "&ftype=collect" marker: without it fid is a media_id, with it a
            // season_id.
            String template = folder.group(3) == null ? config.bApiFavlistD.replace("${media_id}", folder.group(2))
                    : config.bApiFavcoltD.replace("${season_id}", folder.group(2));
            return template.replace("${page}", String.valueOf(page));
        }
        return null;
    }

    /**
     * Adds the videos of one page of a Bilibili list reply (its kind follows the list link, as in
     * resolveApiUrl) to songs and tells whether more pages follow. Series and collection pages name
     * no uploader, so artist and album are given (null when unknown; a collection names itself).
     * An error reply throws.
     */
    public static boolean parseBiliPage(String url, String json, String artist, String album, ArrayList<Song> songs) {
        Gson gson = new Gson();
        Data.ServerConfig config = AppPreferences.getServerConfig();
        if (url.matches(config.bApiSeasonRegex)) {
            BiliApi.Series.Root root = gson.fromJson(json, BiliApi.Series.Root.class);
            if (root.code != 0) {
                throw new IllegalStateException(root.message);
            }
            for (BiliApi.Series.Archives video : root.data.archives) {
                songs.add(biliSong(video.bvid, video.title, artist, album, video.pic, video.duration));
            }
            // num 2, size 20, total 45 gives 40 < 45: more pages; num 3 gives 60, the last page.
            return root.data.page.num * root.data.page.size < root.data.page.total;
        }
        if (url.matches(config.bApiCollectionRegex)) {
            BiliApi.Collection.Root root = gson.fromJson(json, BiliApi.Collection.Root.class);
            if (root.code != 0) {
                throw new IllegalStateException(root.message);
            }
            for (BiliApi.Collection.Archives video : root.data.archives) {
                // Without a given album, a collection's songs take the collection's own name.
                songs.add(biliSong(video.bvid, video.title, artist, album == null ? root.data.meta.name : album, video.pic, video.duration));
            }
            return root.data.page.page_num * root.data.page.page_size < root.data.page.total;
        }
        BiliApi.Favlist.Root root = gson.fromJson(json, BiliApi.Favlist.Root.class);
        if (root.code != 0) {
            throw new IllegalStateException(root.message);
        }
        // An empty folder has no medias at all.
        if (root.data.medias != null) {
            for (BiliApi.Favlist.Medias video : root.data.medias) {
                songs.add(biliSong(video.bvid, video.title, video.upper == null ? artist : video.upper.name, album, video.cover, video.duration));
            }
        }
        // The Favlist reply says itself whether pages follow, not a count.
        return root.data.has_more;
    }

    /**
     * A Bilibili video as a song: path and lyric are its BV id (the lyric is its subtitle).
     */
    private static Song biliSong(String bvid, String title, String artist, String album, String cover, int seconds) {
        // "null" is the stored marker for no artist or album; 215 seconds become 215000 ms.
        return new Song(CryptoUtils.hash(bvid), title, artist == null ? "null" : artist, album == null ? "null" : album,
                bvid, bvid, cover, seconds * 1000L, 0L, "m4a");
    }

    /**
     * The song of a Bilibili video detail reply (bApiDetail); with cidLyric its lyric is the cid of
     * the video (what the subtitle lookup needs). Null for an error reply.
     */
    public static Song parseSong(String json, boolean cidLyric) {
        try {
            BiliApi.BvDetail.Root root = new Gson().fromJson(json, BiliApi.BvDetail.Root.class);
            if (root.code != 0) {
                return null;
            }
            BiliApi.BvDetail.View view = root.data.View;
            Song song = biliSong(view.bvid, view.title, view.owner.name, null, view.pic, view.duration);
            if (cidLyric) {
                // The cid replaces the BV id as lyric path.
                song.setLyricPath(String.valueOf(view.cid));
            }
            return song;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The songs of a NetEase playlist reply (nApiList); null when it holds no playlist. A song plays
     * from MediaFileUtils.getNeteaseSongUrl, its lyric is "NETEASE:<id>" (nApiLyric) and its cover
     * the album picture.
     */
    public static ArrayList<Song> parseNeteasePlaylist(String json) {
        NEApi.NetEasePlaylistApi api;
        try {
            api = new Gson().fromJson(json, NEApi.NetEasePlaylistApi.class);
        } catch (RuntimeException e) {
            return null;
        }
        // A reply that reads but has code other than 200, or lacks playlist or tracks, also gives
        // null.
        if (api == null || api.code != 200 || api.playlist == null || api.playlist.tracks == null) {
            return null;
        }
        ArrayList<Song> songs = new ArrayList<>();
        for (NEApi.Tracks track : api.playlist.tracks) {
            StringBuilder artists = new StringBuilder();
            for (NEApi.Ar artist : track.ar) {
                // Several artists are joined as "A/B".
                artists.append(artists.length() == 0 ? "" : "/").append(artist.name);
            }
            String path = MediaFileUtils.getNeteaseSongUrl(0, track);
            songs.add(new Song(CryptoUtils.hash(path), track.name, artists.toString(), track.al.name, path,
                    "NETEASE:" + track.id, track.al.picUrl, track.dt, 0L, "mp3"));
        }
        return songs;
    }

    /**
     * The playlists of a NetEase user reply (nApiUser) read as NEApi.NetEaseUserPlaylist: each
     * becomes a NetEase list (kind 4) of the given author, with the given cookies, and is added.
     * Null when the reply cannot be read.
     */
    public static ArrayList<Organize> parseNewFormat(String json, String author, String cookies) {
        try {
            NEApi.NetEaseUserPlaylist api = new Gson().fromJson(json, NEApi.NetEaseUserPlaylist.class);
            // A reply that reads as null fails here with a NullPointerException, caught below as
            // null.
            if (api.code != 200) {
                return null;
            }
            ArrayList<Organize> lists = new ArrayList<>();
            for (NEApi.ListPlaylist playlist : api.playlist) {
                // Each list is stored as it is read; a failure later on returns null, but the
                // earlier lists stay added.
                lists.add(addNeteaseList(playlist.name, author, playlist.description, playlist.id, playlist.trackCount, cookies));
            }
            return lists;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * As parseNewFormat, for the reply read as NEApi.NetEaseSongListApi.
     */
    public static ArrayList<Organize> parseLegacyFormat(String json, String author, String cookies) {
        try {
            NEApi.NetEaseSongListApi api = new Gson().fromJson(json, NEApi.NetEaseSongListApi.class);
            if (api.code != 200) {
                return null;
            }
            ArrayList<Organize> lists = new ArrayList<>();
            for (NEApi.Playlist playlist : api.playlist) {
                lists.add(addNeteaseList(playlist.name, author, playlist.description, playlist.id, playlist.trackCount, cookies));
            }
            return lists;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Organize addNeteaseList(String name, String author, String summary, long id, int count, String cookies) {
        Organize list = new Organize(name, author, summary, Data.SongList.NETEASE,
                AppPreferences.getServerConfig().nApiShare + "?id=" + id, count);
        list.setCookies(cookies);
        // With a list of this name already stored, that list stays and the returned object is not
        // the stored one.
        addSongList(list);
        return list;
    }

    /**
     * The favourite folders of a Bilibili user reply (BiliApi.FavlistList: bApiFavlist, or with
     * created false the collected collections of bApiFavcolt): each becomes a Bilibili list (kind 6)
     * whose link is its folder page, with the stored Bilibili cookie, and is added. Empty when the
     * reply is an error or holds no folder.
     */
    public static ArrayList<Data.SongList> parseFavoriteLists(String json, String mid, boolean created) {
        ArrayList<Data.SongList> lists = new ArrayList<>();
        try {
            BiliApi.FavlistList.Root root = new Gson().fromJson(json, BiliApi.FavlistList.Root.class);
            if (root.code != 0 || root.data == null || root.data.list == null) {
                return lists;
            }
            for (BiliApi.FavlistList.List folder : root.data.list) {
                Data.SongList songList = new Data.SongList(folder.title, "", "", Data.SongList.BILIBILI,
                        "https://space.bilibili.com/" + mid + "/favlist?fid=" + folder.id + (created ? "" : "&ftype=collect"), folder.media_count);
                songList.setCookies(AppPreferences.getBiliCookie());
                addSongList(songList);
                lists.add(songList);
            }
        } catch (RuntimeException ignored) {
        }
        return lists;
    }

    /**
     * Loads a new web list (kind 2) from its link, with a loading dialog.
     */
    public static void importWebList(Activity activity, LoadCallback callback, String name, String url) {
        loadOnlineList(activity, Data.SongList.ONLINE, name, url, null, null, callback, null);
    }

    /**
     * Refreshes a web list, or a server list (kind 3, whose link carries the token), while the
     * button spins.
     */
    public static void syncTokenSongList(Activity activity, String name, String url, ImageView button, LoadCallback callback) {
        loadOnlineList(activity, Data.SongList.ONLINE, name, url, null, button, callback, null);
    }

    /**
     * Refreshes a NetEase list (kind 4, its share link) with its cookies while the button spins.
     */
    public static void syncCookieSongList(Activity activity, String name, String url, String cookies, ImageView button, LoadCallback callback) {
        loadOnlineList(activity, Data.SongList.NETEASE, name, url, cookies, button, callback, null);
    }

    /**
     * Refreshes a Bilibili list (kind 6) with its cookies while the button spins, page by page:
     * pages holds {songs read so far, next page}.
     */
    public static void syncCookieSongListWithRange(Activity activity, String name, String url, String cookies, ImageView button, LoadCallback callback, int[] pages) {
        loadOnlineList(activity, Data.SongList.BILIBILI, name, url, cookies, button, callback, pages);
    }

    /**
     * Requests the songs of an online list and stores them as the whole list. Without a button a
     * loading dialog shows the progress. A link that is not a URL only shows a toast.
     */
    private static void loadOnlineList(Activity activity, int kind, String name, String url, String cookies, ImageView button, LoadCallback callback, int[] pages) {
        // Bilibili needs pages non-null; pages[1] is the page to request.
        String requestUrl = kind == Data.SongList.BILIBILI ? resolveApiUrl(pages[1], url)
                : kind == Data.SongList.NETEASE ? resolveShareApiUrl(url) : url;
        // A null from resolveApiUrl, for a link of no known kind, ends here too.
        if (requestUrl == null || !RegexUtils.isURL(requestUrl)) {
            Toast.makeText(activity, "请先设置正确的URL", Toast.LENGTH_SHORT).show();
            callback.onError();
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        if (cookies != null) {
            headers.put("Cookie", cookies);
        }
        if (kind == Data.SongList.BILIBILI) {
            headers.put("User-Agent", BROWSER_AGENT);
        }
        LoadingDialog dialog = null;
        ObjectAnimator spinner = null;
        if (button == null) {
            dialog = DialogUtils.createLoadingDialog(activity, AppUtils.getResourceStringOrDefault(R.string.loadingWebList),
                    AppUtils.getResourceStringOrDefault(R.string.loading_success), AppUtils.getResourceStringOrDefault(R.string.loading_fail));
            dialog.show();
        } else {
            // Half a turn in 500 ms.
            spinner = ObjectAnimator.ofFloat(button, "rotation", 0.0F, 179.0F);
            spinner.setDuration(500L);
            spinner.setInterpolator(new LinearInterpolator());
            spinner.addListener(new RotationListener(3, button));
            spinner.start();
            // Kept so the page can stop it; only the latest load's spinner is held.
            rotateAnimator = spinner;
        }
        // Only the latest request can be cancelled through currentCall.
        currentCall = NetworkUtils.getAsync(requestUrl, headers,
                new OnlineListLoader(activity, kind, name, url, headers, dialog, spinner, callback, pages));
    }

    /**
     * The replies of loadOnlineList on the main thread: arg1 is -1 when the server was not reached,
     * else the HTTP status with the body in obj. A Bilibili list asks for its next page until the
     * last one.
     */
    private static final class OnlineListLoader extends Handler {
        private final Context context;
        private final int kind;
        private final String name;
        private final String url;
        private final Map<String, String> headers;
        private final LoadingDialog dialog;
        private final ObjectAnimator spinner;
        private final LoadCallback callback;
        private final int[] pages;
        private final ArrayList<Song> songs = new ArrayList<>();
        private final String artist;
        private final String album;

        OnlineListLoader(Context context, int kind, String name, String url, Map<String, String> headers, LoadingDialog dialog,
                         ObjectAnimator spinner, LoadCallback callback, int[] pages) {
            super(Looper.getMainLooper());
            this.context = context;
            this.kind = kind;
            this.name = name;
            this.url = url;
            this.headers = headers;
            this.dialog = dialog;
            this.spinner = spinner;
            this.callback = callback;
            this.pages = pages;
            // Channel pages name no uploader: the songs keep the names the list already shows.
            ArrayList<Song> stored = kind == Data.SongList.BILIBILI ? getSongs(name) : new ArrayList<>();
            this.artist = stored.isEmpty() ? null : stored.get(0).getArtistName();
            this.album = stored.isEmpty() ? null : stored.get(0).getAlbumName();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != 200) {
                // -1 means the server was not reached; any other code is an HTTP status.
                finish(false, msg.arg1 == -1 ? "连接服务器失败" : "获取播放列表失败:" + msg.arg1);
                return;
            }
            try {
                if (kind == Data.SongList.BILIBILI) {
                    if (parseBiliPage(url, (String) msg.obj, artist, album, songs)) {
                        // The same handler gets every page, so songs grows and pages[0] shows the
                        // total so far.
                        pages[0] = songs.size();
                        pages[1]++;
                        // Cannot be null, since the first page was resolved from the same link.
                        currentCall = NetworkUtils.getAsync(resolveApiUrl(pages[1], url), headers, this);
                        return;
                    }
                } else {
                    ArrayList<Song> loaded = kind == Data.SongList.NETEASE ? parseNeteasePlaylist((String) msg.obj)
                            : new Gson().<ArrayList<Song>>fromJson((String) msg.obj, Data.songListType);
                    songs.addAll(loaded);
                }
            } catch (RuntimeException e) {
                // arg1 is always 200 here.
                finish(false, "解析播放列表失败:" + msg.arg1);
                return;
            }
            finish(true, null);
        }

        private void finish(boolean loaded, String error) {
            if (spinner != null) {
                // The spinner stops on both outcomes.
                spinner.cancel();
            }
            if (!loaded) {
                if (dialog != null) {
                    dialog.showFailure();
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                callback.onError();
                return;
            }
            // The list is stored only after the last page; a failed page stores nothing of the
            // earlier ones.
            saveSongs(name, songs);
            if (dialog != null) {
                dialog.showSuccess();
            }
            callback.onLoaded();
        }
    }
}
