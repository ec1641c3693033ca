/*
 * Stand-in for the app's own music server (the base URL the user enters in the server settings),
 * which cannot be reached from here. Its sign-in is a plain stand-in: api/login accepts any user
 * name and issues a 32-character token (the first user to sign in or register is the admin,
 * level 0; everyone else is level 1). Everything else is kept for real, in memory plus a folder
 * for the uploaded files: song lists (api/mysonglist, api/listop create/edit/delete/share/sshare/
 * ushare, api/slop add), songs, covers and lyrics (api/playlist, api/song, api/cover, api/lyric,
 * api/sd), uploads (api/upload, multipart; a .lrc file becomes the lyric of the song uploaded with
 * the same random), QR login (api/loginQR) and the server info (api/info, the path the connect
 * dialog uses). Replies use the JSON shapes of models.API and models.Song.
 * Tests start it on 127.0.0.1 (a free port) and store ServerSettings.url = url().
 */
package musicserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * serve runs one request at a time, since it is synchronized, so every map here is changed by only
 * one request at once. It saves POST bodies to temporary files, keeps only the first value of each
 * parameter, and finds the caller from token. Admin rights need both level 0 and am=1. Lists and
 * songs take their ids from the single nextId counter, and a stored song file is named after its
 * id. Song, lyric and cover links are built from url(), so they carry the port the server is
 * listening on. A lyric uploaded before its song waits in pendingLyrics, under its random, until
 * that song arrives. A QR login goes through three calls: a call without secret opens it, scan
 * marks it scanned, and user:hash, where hash must equal sha256(key + token), confirms it.
 */
public final class MusicServer extends NanoHTTPD {
    /** The server id the app uses in its cache keys. */
    public static final String SID = "standin";

    public static final class User {
        public final String name;
        public final int level;
        public final String token;
        public final String wpw;

        User(String name, int level, String token, String wpw) {
            this.name = name;
            this.level = level;
            this.token = token;
            this.wpw = wpw;
        }
    }

    public static final class SongList {
        public final int id;
        public String name;
        public String summary;
        public final User owner;
        public final List<Integer> songs = new ArrayList<>();
        /** Users who imported the list from a share. */
        public final LinkedHashSet<User> subscribers = new LinkedHashSet<>();

        SongList(int id, String name, String summary, User owner) {
            this.id = id;
            this.name = name;
            this.summary = summary;
            this.owner = owner;
        }
    }

    public static final class Song {
        public final int id;
        public String title;
        public String artist;
        public String album;
        public long duration;
        public final File file;
        public File lyric;
        public final String random;

        Song(int id, File file, String random) {
            this.id = id;
            this.file = file;
            this.random = random;
        }
    }

    /** A QR login request of another device: 0 waiting, 1 scanned, 2 confirmed. */
    public static final class LoginRequest {
        public int state;
        public long ts = System.currentTimeMillis();
        public String user = "";
        public String wpw = "";
    }

    public final File dir;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, SongList> lists = new LinkedHashMap<>();
    public final Map<Integer, Song> songs = new LinkedHashMap<>();
    public final Map<String, LoginRequest> loginRequests = new HashMap<>();
    /** Lyrics uploaded before their song, by random. */
    private final Map<String, File> pendingLyrics = new HashMap<>();
    private final SecureRandom secureRandom = new SecureRandom();
    private int nextId = 1;
    /** The lowest app version the server accepts ("ma" of the server info). */
    public int minApp = 0;

    /** The uploaded files are kept in dir. */
    public MusicServer(File dir) {
        super("127.0.0.1", 0);
        this.dir = dir;
    }

    public static MusicServer startIn(File dir) throws IOException {
        dir.mkdirs();
        MusicServer server = new MusicServer(dir);
        server.start(SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** The base URL to enter as the server address. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        if (session.getMethod() == Method.POST) {
            try {
                session.parseBody(files);
            } catch (IOException | ResponseException e) {
                return json(Response.Status.BAD_REQUEST, reply(400, e.toString()));
            }
        }
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            p.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        User user = p.containsKey("token") ? byToken(p.get("token")) : null;
        boolean admin = user != null && user.level == 0 && "1".equals(p.get("am"));
        switch (session.getUri()) {
            case "/api/info":
                return info(p.get("user"));
            case "/api/register":
                return register(p.get("user"));
            case "/api/login":
                return login(p.get("user"));
            case "/api/mysonglist":
                return mySongLists(user, admin);
            case "/api/listop":
                return listOp(p, user, admin);
            case "/api/slop":
                return songListOp(files.get("postData"), user, admin);
            case "/api/playlist":
                return playlist(p.get("id"), user, admin);
            case "/api/song":
                return file(song(p.get("id")) == null ? null : song(p.get("id")).file);
            case "/api/lyric":
                return file(song(p.get("id")) == null ? null : song(p.get("id")).lyric);
            case "/api/cover":
                return cover(song(p.get("id")));
            case "/api/sd":
                return sharedSong(p);
            case "/api/upload":
                return upload(p, files, user, admin);
            case "/api/loginQR":
                return loginQr(p);
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }

    private Response info(String name) {
        User user = name == null ? null : users.get(name);
        JsonObject o = new JsonObject();
        o.addProperty("level", user == null ? -1 : user.level);
        o.addProperty("url", url());
        o.addProperty("neteaseApi", "null");
        o.addProperty("sid", SID);
        o.addProperty("vc", 121);
        o.addProperty("ma", minApp);
        o.addProperty("msg", "音乐服务器（替身）");
        o.addProperty("version", "1.0.0");
        o.addProperty("buildTime", "2024-01-01");
        return json(Response.Status.OK, o);
    }

    private Response register(String name) {
        if (name == null || name.trim().isEmpty()) {
            return json(Response.Status.OK, reply(400, "用户名不能为空"));
        }
        if (users.containsKey(name)) {
            return json(Response.Status.OK, reply(400, "用户已存在"));
        }
        newUser(name);
        return json(Response.Status.OK, reply(200, "注册成功"));
    }

    private Response login(String name) {
        if (name == null || name.trim().isEmpty()) {
            return json(Response.Status.OK, reply(400, "用户名不能为空"));
        }
        User user = users.containsKey(name) ? users.get(name) : newUser(name);
        JsonObject o = reply(200, "登录成功");
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.addProperty("level", user.level);
        data.addProperty("wpw", user.wpw);
        o.add("data", data);
        return json(Response.Status.OK, o);
    }

    public synchronized User newUser(String name) {
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        User user = new User(name, users.isEmpty() ? 0 : 1, hex(bytes), String.valueOf(100000 + secureRandom.nextInt(900000)));
        users.put(name, user);
        return user;
    }

    private User byToken(String token) {
        for (User user : users.values()) {
            if (user.token.equals(token)) return user;
        }
        return null;
    }

    private Song song(String id) {
        try {
            return songs.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private SongList list(String id) {
        try {
            return lists.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean canRead(SongList list, User user, boolean admin) {
        return admin || list.owner == user || list.subscribers.contains(user);
    }

    private Response mySongLists(User user, boolean admin) {
        if (user == null) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "token");
        }
        JsonArray array = new JsonArray();
        for (SongList list : lists.values()) {
            if (canRead(list, user, admin)) {
                array.add(playlistEntry(list));
            }
        }
        return json(Response.Status.OK, array);
    }

    private static JsonObject playlistEntry(SongList list) {
        JsonObject o = new JsonObject();
        o.addProperty("list_id", String.valueOf(list.id));
        o.addProperty("name", list.name);
        o.addProperty("author", list.owner.name);
        o.addProperty("summary", list.summary);
        o.addProperty("count", list.songs.size());
        return o;
    }

    private Response listOp(Map<String, String> p, User user, boolean admin) {
        if (user == null) {
            return json(Response.Status.OK, reply(401, "token无效"));
        }
        String op = String.valueOf(p.get("op"));
        if (op.equals("create")) {
            String name = p.get("name");
            if (name == null || name.trim().isEmpty()) {
                return json(Response.Status.OK, reply(400, "歌单名不能为空"));
            }
            SongList list = new SongList(nextId++, name, p.get("summary") == null ? "" : p.get("summary"), user);
            lists.put(list.id, list);
            return withList(list);
        }
        SongList list = list(p.get("id"));
        if (list == null) {
            return json(Response.Status.OK, reply(404, "歌单不存在"));
        }
        boolean mine = admin || list.owner == user;
        switch (op) {
            case "edit":
                if (!mine) return json(Response.Status.OK, reply(403, "无权修改该歌单"));
                if (p.get("name") != null) list.name = p.get("name");
                if (p.get("summary") != null) list.summary = p.get("summary");
                return withList(list);
            case "delete":
                if (mine) {
                    lists.remove(list.id);
                } else if (!list.subscribers.remove(user)) {
                    return json(Response.Status.OK, reply(403, "无权删除该歌单"));
                }
                return json(Response.Status.OK, reply(200, "已删除"));
            case "share": {
                // by is the token of the user who shared the list; only the owner's shares count.
                User by = byToken(p.get("by"));
                if (by == null || by != list.owner) {
                    return json(Response.Status.OK, reply(403, "分享已失效"));
                }
                if (user != list.owner) list.subscribers.add(user);
                return withList(list);
            }
            case "sshare": {
                Song song = song(p.get("sid"));
                if (byToken(p.get("by")) == null || song == null) {
                    return json(Response.Status.OK, reply(404, "分享的歌曲不存在"));
                }
                if (!mine) return json(Response.Status.OK, reply(403, "无权修改该歌单"));
                if (!list.songs.contains(song.id)) list.songs.add(song.id);
                return json(Response.Status.OK, reply(200, "已添加"));
            }
            case "ushare":
                if (!mine) return json(Response.Status.OK, reply(403, "无权修改该歌单"));
                list.subscribers.clear();
                return json(Response.Status.OK, reply(200, "已取消历史分享"));
            default:
                return json(Response.Status.OK, reply(400, "未知操作"));
        }
    }

    private Response withList(SongList list) {
        JsonObject o = reply(200, "成功");
        o.add("data", playlistEntry(list));
        return json(Response.Status.OK, o);
    }

    private Response songListOp(String body, User user, boolean admin) {
        if (user == null) {
            return json(Response.Status.OK, reply(401, "token无效"));
        }
        JsonObject o;
        try {
            o = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(Response.Status.OK, reply(400, "请求格式错误"));
        }
        SongList list = list(o.get("list").getAsString());
        if (list == null) {
            return json(Response.Status.OK, reply(404, "歌单不存在"));
        }
        if (!admin && list.owner != user) {
            return json(Response.Status.OK, reply(403, "无权修改该歌单"));
        }
        if (!o.get("op").getAsString().equals("add")) {
            return json(Response.Status.OK, reply(400, "未知操作"));
        }
        int added = 0;
        for (JsonElement id : o.getAsJsonArray("songs")) {
            Song song = song(id.getAsString());
            if (song != null && !list.songs.contains(song.id)) {
                list.songs.add(song.id);
                added++;
            }
        }
        return json(Response.Status.OK, reply(200, "已添加" + added + "首歌曲"));
    }

    private Response playlist(String id, User user, boolean admin) {
        SongList list = list(id);
        if (user == null) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "token");
        }
        if (list == null || !canRead(list, user, admin)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        JsonArray array = new JsonArray();
        for (int songId : list.songs) {
            array.add(songJson(songs.get(songId)));
        }
        return json(Response.Status.OK, array);
    }

    /** A song with the field names of models.Song. */
    private JsonObject songJson(Song song) {
        JsonObject o = new JsonObject();
        o.addProperty("mId", String.valueOf(song.id));
        o.addProperty("mTitle", song.title);
        o.addProperty("mArtist", song.artist);
        o.addProperty("mAlbum", song.album);
        o.addProperty("mPath", url() + "api/song?id=" + song.id);
        o.addProperty("mLyric", song.lyric == null ? "null" : url() + "api/lyric?id=" + song.id);
        o.addProperty("mCover", artwork(song) == null ? "null" : url() + "api/cover?id=" + song.id);
        o.addProperty("mDuration", song.duration);
        o.addProperty("mSize", song.file.length());
        o.addProperty("mType", extension(song.file.getName()));
        return o;
    }

    private Response sharedSong(Map<String, String> p) {
        Song song = song(p.get("id"));
        if (byToken(p.get("token")) == null || song == null) {
            return json(Response.Status.OK, reply(404, "分享的歌曲不存在"));
        }
        JsonObject o = reply(200, "成功");
        o.add("data", songJson(song));
        return json(Response.Status.OK, o);
    }

    private Response file(File file) {
        if (file == null || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        try {
            String mime = file.getName().endsWith(".lrc") ? "text/plain; charset=utf-8" : getMimeTypeForFile(file.getName());
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response cover(Song song) {
        Artwork artwork = song == null ? null : artwork(song);
        if (artwork == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        byte[] data = artwork.getBinaryData();
        return newFixedLengthResponse(Response.Status.OK, artwork.getMimeType(), new java.io.ByteArrayInputStream(data), data.length);
    }

    private static Artwork artwork(Song song) {
        try {
            Tag tag = AudioFileIO.read(song.file).getTag();
            return tag == null ? null : tag.getFirstArtwork();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A song file makes a new song (title, artist, album and length from its tags, or "artist -
     * title" from its name) in the list id; a .lrc file becomes the lyric of the song uploaded
     * with the same random. data is the song id.
     */
    private Response upload(Map<String, String> p, Map<String, String> files, User user, boolean admin) {
        if (user == null) {
            return json(Response.Status.OK, reply(401, "token无效"));
        }
        SongList list = list(p.get("id"));
        if (list == null) {
            return json(Response.Status.OK, reply(404, "歌单不存在"));
        }
        if (!admin && list.owner != user) {
            return json(Response.Status.OK, reply(403, "无权修改该歌单"));
        }
        String temp = files.get("file");
        String random = String.valueOf(p.get("random"));
        if (temp == null) {
            return json(Response.Status.OK, reply(400, "没有文件"));
        }
        String name;
        try {
            name = URLDecoder.decode(String.valueOf(p.get("file")), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            name = String.valueOf(p.get("file"));
        }
        int id = nextId++;
        File stored = new File(dir, id + "." + extension(name));
        try {
            Files.copy(new File(temp).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return json(Response.Status.OK, reply(500, e.toString()));
        }
        JsonObject o = reply(200, "上传成功");
        if (name.toLowerCase().endsWith(".lrc")) {
            Song song = null;
            for (Song s : songs.values()) {
                if (s.random.equals(random)) song = s;
            }
            if (song == null) {
                pendingLyrics.put(random, stored);
                o.addProperty("data", 0);
            } else {
                song.lyric = stored;
                o.addProperty("data", song.id);
            }
            return json(Response.Status.OK, o);
        }
        Song song = new Song(id, stored, random);
        readTags(song, name);
        song.lyric = pendingLyrics.remove(random);
        songs.put(song.id, song);
        list.songs.add(song.id);
        o.addProperty("data", song.id);
        return json(Response.Status.OK, o);
    }

    /** Adds a song file to the store without a list (for a test's setup); returns its id. */
    public synchronized int addSong(File file) throws IOException {
        int id = nextId++;
        File stored = new File(dir, id + "." + extension(file.getName()));
        Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Song song = new Song(id, stored, "");
        readTags(song, file.getName());
        songs.put(song.id, song);
        return id;
    }

    private static void readTags(Song song, String name) {
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        song.title = base.contains(" - ") ? base.substring(base.indexOf(" - ") + 3) : base;
        song.artist = base.contains(" - ") ? base.substring(0, base.indexOf(" - ")) : "null";
        song.album = "null";
        try {
            AudioFile audio = AudioFileIO.read(song.file);
            song.duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                if (!tag.getFirst(FieldKey.TITLE).isEmpty()) song.title = tag.getFirst(FieldKey.TITLE);
                if (!tag.getFirst(FieldKey.ARTIST).isEmpty()) song.artist = tag.getFirst(FieldKey.ARTIST);
                if (!tag.getFirst(FieldKey.ALBUM).isEmpty()) song.album = tag.getFirst(FieldKey.ALBUM);
            }
        } catch (Exception ignored) {
            // not an audio file jaudiotagger reads: the name gives title and artist, no length
        }
    }

    /**
     * Without secret: the waiting device asks for (and so opens) its login request. secret=scan:
     * a signed-in app scanned the code. secret=user:hash: the app allows the login, hash being the
     * SHA-256 of key + that user's token.
     */
    private Response loginQr(Map<String, String> p) {
        String key = p.get("key");
        String secret = p.get("secret");
        if (key == null || key.isEmpty()) {
            return json(Response.Status.OK, reply(400, "缺少key"));
        }
        LoginRequest request = loginRequests.get(key);
        if (secret == null) {
            if (request == null) {
                request = new LoginRequest();
                loginRequests.put(key, request);
            }
            return loginReply(request);
        }
        if (request == null) {
            return json(Response.Status.OK, reply(404, "未找到登录请求"));
        }
        if (secret.equals("scan")) {
            request.state = 1;
            return loginReply(request);
        }
        int colon = secret.indexOf(':');
        User user = colon < 0 ? null : users.get(secret.substring(0, colon));
        if (user == null || !secret.substring(colon + 1).equals(sha256(key + user.token))) {
            return json(Response.Status.OK, reply(403, "登录验证失败"));
        }
        request.state = 2;
        request.user = user.name;
        request.wpw = user.wpw;
        return loginReply(request);
    }

    private Response loginReply(LoginRequest request) {
        JsonObject o = reply(200, "成功");
        JsonObject data = new JsonObject();
        data.addProperty("state", request.state);
        data.addProperty("ts", request.ts);
        data.addProperty("user", request.user);
        data.addProperty("wpw", request.wpw);
        data.addProperty("detail", "");
        o.add("data", data);
        return json(Response.Status.OK, o);
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static Response json(Response.Status status, JsonElement body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    private static String extension(String name) {
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "mp3";
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
