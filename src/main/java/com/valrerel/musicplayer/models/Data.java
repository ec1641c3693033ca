/*
 * Holds the plain data types that the player's playlist, upload, share, backup and settings code
 * pass around. The TypeToken fields give Gson the generic list types it needs. SongList keeps its
 * display name split into a name and an author, and joins them with " ◎" when read back. Backup
 * copies every SongList and its songs from SongListStore into BackupList entries. Task works out
 * its two states from whether the song and lyric files exist. The share classes read
 * UserSession.userData when they are built, so a user must be loaded first.
 */
package com.valrerel.musicplayer.models;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.reflect.TypeToken;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.UserSession;

import app.playback.SongListStore;

import app.util.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Data {
    /**
     * Gson needs these runtime generic types because a raw ArrayList.class loses the element type,
     * and the elements would then come back as maps instead of Song, SongList, playlist or Task
     * objects.
     */
    public static Type songListType = new TypeToken<ArrayList<Song>>(){}.getType();
    public static Type songListListType = new TypeToken<ArrayList<SongList>>(){}.getType();
    public static Type apiListType = new TypeToken<ArrayList<API.Playlist>>(){}.getType();
    public static Type listType = new TypeToken<ArrayList<Task>>(){}.getType();

    /**
     * These are the default configuration values. Many of the URL fields are templates that hold
     * markers such as ${id}, ${mid}, ${sid} and ${page} where request values go.
     */
    public static class ServerConfig {
        public int id = 0;

        public boolean loadOnlineFlag = false;
        public boolean enabled = true;
        public int enabledV = 190;
        public String disableMsg= "第一次使用需要联网更新配置，请保证网络畅通后重新更新配置；无法上网的设备可以长按更新配置按钮获取安装id，用以获取离线激活码。";
        public boolean forceLogin = false;
        public int forceLoginV = Integer.MAX_VALUE;
        public boolean forceUpdate = false;
        public int forceUpdateV = 190;

        public int defaultTheme = 1;
        public boolean beta = false;
        public long reLoginDate = 1672502400000L;
        public String[] greyDate = new String[] { "0512", "1213" };
        public int nApiLevel = 0;
        public String manualUrl = "https://ota.example/MusicPlayer/manual.html";
        public String supportUrl = "https://ota.example/MusicPlayer/pic/wx.png";
        public String newsUrl = "https://ota.example/MusicPlayer/policy/newsboard.json";
        public String updateChanel = "https://ota.example/MusicPlayer/policy/updateinfo.json";
        public String updateChanelBeta = "https://ota.example/MusicPlayer/policy/updateinfo_beta.json";
        public String feedbackUrl = "https://support.qq.com/product/PRODUCT_ID_PLACEHOLDER";

        public String userHead = "https://ota.example/MusicPlayer/usr2/";
        public String changeLog = "https://ota.example/MusicPlayer/changelog.txt";
        public String openSource = "https://ota.example/MusicPlayer/opensource.html";
        public String lanzouUrl = "https://www.123pan.com/s/SHARE_ID_PLACEHOLDER.html";
        public String lanzouPwd = "PASSWORD_PLACEHOLDER";
        public int qApiLevel = 0;

        public String nApiSong =  "https://music.163.com/song/media/outer/url?id=${id}.mp3";
        public String nApiLyric = "http://music.163.com/api/song/lyric?os=pc&lv=-1&tv=1&id=${id}";
        public String nApiList = "http://music.163.com/api/v6/playlist/detail?id=${id}&offset=0&total=true&limit=100000&n=100000";
        public String nApiUser = "http://music.163.com/api/user/playlist/?offset=0&limit=1000&uid=${id}";
        public String nApiShare = "https://y.music.163.com/m/playlist";

        public int bApiLevel = 0;
        /**
         * These patterns are anchored at the start of the link or id, and the trailing &?.* lets
         * more query parameters follow the sid value.
         */
        public String bApiSeasonRegex = "^https://space\\.bilibili\\.com/\\d+/channel/seriesdetail\\?sid=\\d+&?.*";
        public String bApiCollectionRegex = "^https://space\\.bilibili\\.com/\\d+/channel/collectiondetail\\?sid=\\d+&?.*";
        public String bApiDetailRegex = "^BV[a-zA-Z0-9]+";
        public String bApiSeries = "https://api.bilibili.com/x/series/series?series_id=${sid}";
        public String bApiSeriesDetail = "https://api.bilibili.com/x/series/archives?mid=${mid}&series_id=${sid}&only_normal=true&sort=desc&pn=${page}&ps=100";
        public String bApiCollection = "https://api.bilibili.com/x/polymer/web-space/seasons_archives_list?mid=${mid}&season_id=${sid}&sort_reverse=false&page_num=${page}&page_size=100";
        public String bApiDetail = "https://api.bilibili.com/x/web-interface/wbi/view/detail?platform=web&bvid=${bvid}&need_operation_card=1&web_rm_repeat=1&need_elec=1&out_referer=https%3A%2F%2Fwww.bilibili.com%2F&page_no=1&p=1&gaia_source=main_web";
        public String bApiSubtitle = "https://api.bilibili.com/x/player/v2?cid=${cid}&bvid=${bvid}";
        public String bApiUser = "https://api.bilibili.com/x/web-interface/card?mid=${mid}";
        public String bApiBvHead = "https://www.bilibili.com/video/";
        public String bApiReferer = "https://www.bilibili.com/";

        public String bApiFavlist = "https://api.bilibili.com/x/v3/fav/folder/created/list-all?up_mid=${mid}";
        public String bApiFavcolt = "https://api.bilibili.com/x/v3/fav/folder/collected/list?pn=1&ps=20&up_mid=${mid}&platform=web";
        public String bApiFavlistD = "https://api.bilibili.com/x/v3/fav/resource/list?media_id=${media_id}&pn=${page}&ps=20&keyword=&order=mtime&type=0&tid=0&platform=web";
        public String bApiFavcoltD = "https://api.bilibili.com/x/space/fav/season/list?season_id=${season_id}&pn=${page}&ps=20";

        public boolean openSourceOnline = false;
    }

    public static class SongList {
        public static final int NORMAL = 0;
        public static final int FOLDER = 1;
        public static final int ONLINE = 2;
        public static final int SERVER = 3;
        public static final int NETEASE = 4;
        public static final int WEBDAV = 5;
        public static final int BILIBILI = 6;
        public static final int QQMUSIC = 7;
        private String name = "", summary = "", author  = "", user = "", pass = "";
        private String cookies = "";
        private String url = "";
        private int kind = 0; // one of the kind constants above, 0..7
        private int count = 0;

        /**
         * Copies every field. setName re-splits the combined name from list.getName(), so the
         * author ends up the same as list's author.
         */
        public SongList(SongList list) {
            author = list.getAuthor();
            setName(list.getName());
            summary = list.getSummary();
            url = list.getUrl();
            kind = list.getKind();
            count = list.getCount();
            user = list.getUser();
            pass = list.getPass();
            cookies = list.getCookies();
        }

        public SongList() {
        }

        /**
         * A kind outside 0..7 falls back to NORMAL, so 9 becomes 0. setName runs after author is
         * set, so a " ◎" part inside Name overrides Author.
         */
        public SongList(String Name, String Author, String Summary, int Kind, String Url, int Count) {
            author = Author;
            setName(Name);
            summary = Summary;
            count = Count;
            url = Url;
            if (Kind < 0 || Kind > 7) {
                kind = 0;
            } else {
                kind = Kind;
            }
        }

        /**
         * Kinds are clamped the same way. author keeps its empty default unless Name carries a "
         * ◎" part.
         */
        public SongList(String Name, String Summary, int Kind, String Url, int Count) {
            setName(Name);
            summary = Summary;
            count = Count;
            url = Url;
            if (Kind < 0 || Kind > 7) {
                kind = 0;
            } else {
                kind = Kind;
            }
        }

        /**
         * Overwrites this existing object with the same fields the copy constructor takes.
         */
        public void copy(SongList list) {
            author = list.getAuthor();
            setName(list.getName());
            summary = list.getSummary();
            url = list.getUrl();
            kind = list.getKind();
            count = list.getCount();
            user = list.getUser();
            pass = list.getPass();
            cookies = list.getCookies();
        }

        /**
         * Keeps this list's own base name and drops any " ◎author" suffix or stray ◎ marks, then
         * clears the author. Every other field comes from list, and list's name is never read.
         */
        public void copyNoAuthor(SongList list) {
            if (name.contains(" ◎")) {
                String[] rm = name.split(" ◎");
                name = rm[0];
            } else {
                name = name.replace("◎", "");
            }
            author = "";
            summary = list.getSummary();
            url = list.getUrl();
            kind = list.getKind();
            count = list.getCount();
            user = list.getUser();
            pass = list.getPass();
            cookies = list.getCookies();
        }

        /**
         * Joins name and author in the form "name ◎author", so "Rock" and "Ann" give "Rock ◎Ann".
         * setName parses that form back, and Backup looks songs up by this combined value.
         */
        public String getName() {
            if (author.equals("")) {
                return name;
            } else {
                return name + " ◎" + author;
            }
        }
        public String getAuthor() { return author; }
        /**
         * Splits at " ◎", so "Rock ◎Ann" gives name "Rock" and author "Ann", and any text after a
         * second " ◎" is dropped. Without the separator, bare ◎ characters are removed and author
         * stays as it was, being set to "" only when null.
         */
        public void   setName(String Name) {
            if (Name.contains(" ◎")) {
                String[] rm = Name.split(" ◎");
                name   = rm[0];
                author = rm[1];
            } else {
                name = Name.replace("◎", "");
                if (author == null) {
                    author = "";
                }
            }
        }
        public void   setAuthor(String Author) { author = Author; }
        /**
         * Stores "" in place of a null summary, so callers always get a non-null string.
         */
        public String getSummary() {
            if (summary == null) {
                summary = "";
            }
            return summary;
        }
        public void   setSummary(String Summary) { summary = Summary; }
        public String getUrl() { return url; }
        public void   setUrl(String Url) { url = Url; }
        public int    getKind() {
            return kind;
        }
        /**
         * Unlike the constructors, this setter does no range check.
         */
        public void   setKind(int Kind) { kind = Kind; }
        public int    getCount() {
            return count;
        }
        public void   setCount(int Count) { count = Count; }
        public String getUser() { return user; }
        public void   setUser(String User) { user = User; }
        public String getPass() { return pass; }
        public void   setPass(String Pass) { pass = Pass; }
        public String getCookies() { return cookies; }
        public void   setCookies(String Cookies) { cookies = Cookies; }
    }

    /**
     * An upload job for one song. state follows the song file and state2 follows the lyric file,
     * and each starts as NULL (-2) when its file is missing or READY (0) when it exists.
     */
    public static class Task {
        public String url;
        public String listName;
        public String srcPath = null;
        public String random;
        public String basicAuth;
        public int progress = 0;
        public int progress2 = 0;
        public int state, state2;
        public String brief = "";
        public int songid = -1;
        public Song song;

        /**
         * The values are ordered so that COMPLETED (2) and ERROR (3) are the only ones at 2 or
         * above, which isAllDone relies on.
         */
        public static int  READY = 0;
        public static int PAUSED = -1;
        public static int   NULL = -2;
        public static int UPLOADING = 1;
        public static int COMPLETED = 2;
        public static int ERROR = 3;

        /**
         * ERROR counts as finished here. For example, state 3 with state2 NULL gives true, 2 with
         * 2 gives true, and state 1 gives false.
         */
        public boolean isAllDone() {
            if (state >= COMPLETED && (state2 >= COMPLETED || state2 == NULL)) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isUploading() {
            return state == UPLOADING || state2 == UPLOADING;
        }

        public boolean isError() {
            return state == ERROR || state2 == ERROR;
        }

        /**
         * A task counts as paused only when the song part is paused and the lyric part is paused
         * or absent. A paused lyric part on its own gives false.
         */
        public boolean isPaused() {
            if (state == PAUSED && (state2 == PAUSED || state2 == NULL)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * With this constructor, basicAuth and srcPath stay null.
         */
        public Task(String url, String listName, Song song) {
            this.url = url;
            this.listName = listName;
            this.song = song;
            this.state = NULL;
            this.state2 = NULL;
            if (FileUtils.isFileExists(song.getSongPath())) {
                this.state = READY;
            }
            if (FileUtils.isFileExists(song.getLyricPath())) {
                this.state2 = READY;
            }
            // random is the lowercase MD5 hex of the whole song file, which is read into memory,
            // so the same file always gives the same value. If reading fails, for example because
            // the file is missing, a hash of the current time is used instead, and that differs
            // between calls.
            try {
                random = EncryptUtils.encryptMD5ToString(Files.readAllBytes(new File(song.getSongPath()).toPath())).toLowerCase();
            } catch (IOException e) {
                random = CryptoUtils.hash(String.valueOf(System.currentTimeMillis()));
            }
        }

        /**
         * Behaves like the first constructor and also keeps srcPath.
         */
        public Task(String url, String listName, Song song, String srcPath) {
            this.url = url;
            this.listName = listName;
            this.song = song;
            this.srcPath = srcPath;
            this.state = NULL;
            this.state2 = NULL;
            if (FileUtils.isFileExists(song.getSongPath())) {
                this.state = READY;
            }
            if (FileUtils.isFileExists(song.getLyricPath())) {
                this.state2 = READY;
            }
            try {
                random = EncryptUtils.encryptMD5ToString(Files.readAllBytes(new File(song.getSongPath()).toPath())).toLowerCase();
            } catch (IOException e) {
                random = CryptoUtils.hash(String.valueOf(System.currentTimeMillis()));
            }
        }

        /**
         * basicAuth is the second parameter here and listName the third, unlike the first
         * constructor.
         */
        public Task(String url, String basicAuth, String listName, Song song) {
            this.url = url;
            this.listName = listName;
            this.song = song;
            this.state = NULL;
            this.state2 = NULL;
            this.basicAuth = basicAuth;
            if (FileUtils.isFileExists(song.getSongPath())) {
                this.state = READY;
            }
            if (FileUtils.isFileExists(song.getLyricPath())) {
                this.state2 = READY;
            }
            try {
                random = EncryptUtils.encryptMD5ToString(Files.readAllBytes(new File(song.getSongPath()).toPath())).toLowerCase();
            } catch (IOException e) {
                random = CryptoUtils.hash(String.valueOf(System.currentTimeMillis()));
            }
        }
    }

    public static class News {
        public int    id;
        public String bn;
        public String ag;
        public String ct;
        public int    fun = 0;
    }

    public static class ALyric {
        public ALyric(int position, String lyric, String displayTime, long startMillionTime, float height) {
            this.position         = position;
            this.lyric            = lyric;
            this.displayTime      = displayTime;
            this.startMillionTime = startMillionTime;
            this.height           = height;
        }
        public int    position = 0;
        public String lyric = "";
        public String displayTime = "";
        public long   startMillionTime = 0;
        public float  height = 0;
    }

    /**
     * bands gets one zeroed entry for each band, and a negative bandCount throws
     * NegativeArraySizeException.
     */
    public static class AudioFxData {
        public short[] bands;
        public int  preset = 0;
        public short presetReverb = 0;
        public short strength = 0;
        public int targetGain = 0;

        public AudioFxData(int bandCount) {
            bands = new short[bandCount];
        }
    }

    /**
     * The defaults are the text "null" and "0", so an unfilled Metadata can still be shown.
     * isValid becomes true only through the Song constructor.
     */
    public static class Metadata {
        public boolean isValid = false;
        public String title = "null";
        public String album = "null";
        public String artist = "null";
        public String duration = "0";
        public String mimetype = "null";
        public String bitrate = "0";
        public String sizeByte = "0";
        public Long   sizeLong = 0L;

        public Metadata() {
        }

        public Metadata(Song song) {
            this.title = song.getSongTitle();
            this.album = song.getAlbumName();
            this.artist = song.getArtistName();
            this.duration = String.valueOf(song.getSongDuration());
            this.mimetype = song.getType();
            // Size times 1000 divided by the duration gives bytes per duration unit times 1000.
            // Example: 4,000,000 bytes over 240,000 gives 16,666. The long division drops the
            // fraction; an unknown duration (0) gives 0.
            this.bitrate = String.valueOf(song.getSongDuration() == 0 ? 0 : song.getSize() * 1000L / song.getSongDuration());
            // Gives a human-readable size with up to three decimal places in the unit the library
            // picks.
            this.sizeByte = ConvertUtils.byte2FitMemorySize(song.getSize(), 3);
            this.sizeLong = song.getSize();
            this.isValid = true;
        }

        @NonNull
        @Override
        public String toString() {
            return this.title + this.artist + this.album;
        }
    }

    public static class UserData {
        public boolean isValid = false;
        public String userInfoRSA = "";
        public String userName = "";
        public int level = 100;
        public String loginTime = "0";
        public String expired = "0";
        public String join = "0";
    }

    public static class UserDataJson {
        public int level;
        public String userHash;
        public String sign;
        public String expired;
        public String join;
    }

    public static class ServerSettings {
        public String url = "";
        public String serverUrl = "";
        public String neteaseUrl = "";
        public int level = 100;
        public String invite = "";
        public String token = "";
        public String wpw = "";
        public String sid = "";

        public ServerSettings(String Url, String ServerUrl, String NeteaseUrl, int Level, String inv, String Tk ,String wpw, String sid) {
            this.url = Url;
            this.serverUrl = ServerUrl;
            this.neteaseUrl = NeteaseUrl;
            this.level = Level;
            this.invite = inv;
            this.token = Tk;
            this.wpw = wpw;
            this.sid = sid;
        }
    }

    public static class ShareWebPlaylist {
        public String n;
        public String s;
        public String u;

        public ShareWebPlaylist(String n, String s, String u) {
            this.n = n;
            this.s = s;
            this.u = u;
        }
    }

    /**
     * Builds a share payload for a server playlist: u is the given Url, l the playlist id taken
     * from Host, s the host name and p the id encrypted with a key tied to the current user name.
     */
    public static class ShareServerPlaylist {
        public String s = "";
        public String l = "";
        public String p = "";
        public String u;

        public ShareServerPlaylist(String Host, String Url) {
            u = Url;
            l = MediaFileUtils.getPlaylistId(Host);
            s = Host.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") ? Host.split("/")[2] : "null";
            try {
                // The key is the hash of the digest of the user name plus a fixed suffix, so only
                // the same user name gives the same key. Line breaks are removed from the
                // encrypted text, and any exception leaves p as "error".
                p = CryptoUtils.encrypt(
                        CryptoUtils.hash(CryptoUtils.digest(UserSession.userData.userName + "SALT_PLACEHOLDER")),
                        l
                ).replace("\n", "");
            } catch (Exception e) {
                p = "error";
            }
        }
    }

    /**
     * Built the same way as ShareServerPlaylist, except that l is the song id taken from Host.
     */
    public static class ShareServerSong {
        public String s = "";
        public String l = "";
        public String p = "";
        public String u;

        public ShareServerSong(String Host, String Url) {
            u = Url;
            l = MediaFileUtils.getSongId(Host);
            s = Host.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*") ? Host.split("/")[2] : "null";
            try {
                p = CryptoUtils.encrypt(
                        CryptoUtils.hash(CryptoUtils.digest(UserSession.userData.userName + "SALT_PLACEHOLDER")),
                        l
                ).replace("\n", "");
            } catch (Exception e) {
                p = "error";
            }
        }
    }

    /**
     * Flattens a SongList and its songs. name holds the combined "name ◎author" form from getName,
     * author is also stored on its own, and type holds the kind. songlist keeps the passed list
     * object itself.
     */
    public static class BackupList {
        public String name = "";
        public String summary = "";
        public String author  = "";
        public String user = "";
        public String pass = "";
        public String cookies = "";
        public String url = "";
        public int   type;
        public List<Song> songlist = new ArrayList<>();

        public BackupList(SongList list, List<Song> songlist) {
            this.name = list.getName();
            this.author = list.getAuthor();
            this.summary = list.getSummary();
            this.type = list.getKind();
            this.url = list.getUrl();
            this.user = list.getUser();
            this.pass = list.getPass();
            this.cookies = list.getCookies();
            this.songlist = songlist;
        }
    }

    /**
     * Builds a snapshot of every playlist in SongListStore at the moment it is constructed.
     */
    public static class Backup {
        public int versionCode = 275;
        public List<BackupList> backupLists = new ArrayList<>();
        public List<String> playlistsName;

        public Backup() {
            List<SongList> playlistsSet = SongListStore.getSongLists();
            // playlistsName drops duplicate names, but backupLists gets one entry per SongList.
            // Two lists with the same combined name therefore give two entries whose songs are
            // fetched with that same name.
            playlistsName = playlistsSet.stream().map(SongList::getName).distinct().collect(Collectors.toList());
            for (SongList songList : playlistsSet) {
                backupLists.add(new BackupList(songList, SongListStore.getSongs(songList.getName())));
            }
        }
    }

    public static class UpdateInfo {
        public String lastVersionName;
        public int lastVersionCode;
        public String changLog;
        public String date;
        public String size;
        public String crc;
        public String directUrl;
        public boolean direct2;
        public boolean ignore;
        public String copy;
        public String manual;
    }

    public static class LoginQrResp {
        public int state;
        public Long ts;
        public String user;
        public String wpw;
        public String detail;

        public LoginQrResp(int state, Long ts, String user, String wpw, String detail) {
            this.state = state;
            this.ts = ts;
            this.user = user;
            this.wpw = wpw;
            this.detail = detail;
        }
    }

    public static class LoginQrContent {
        public String key;
        public String api;
        public String server;
    }
}
