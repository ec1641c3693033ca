/*
 * Stand-in for the NetEase Cloud Music and Bilibili web APIs (music.163.com, api.bilibili.com,
 * www.bilibili.com and their CDNs), which cannot be reached from here. It answers the requests the
 * app builds from the URL templates of Data.ServerConfig (nApiSong, nApiLyric, nApiList, nApiUser,
 * bApiSeries, bApiSeriesDetail, bApiCollection, bApiDetail, bApiSubtitle, bApiUser, bApiFavlist,
 * bApiFavcolt, bApiFavlistD, bApiFavcoltD and the bApiBvHead video page with window.__playinfo__)
 * from the catalogue in stubs/webapis/data/catalogue.json, in the response shapes of models.NEApi
 * and models.BiliApi: songs (a silent MP3 of the catalogue's length is made for each), lyrics with
 * translations, playlists, users, Bilibili series, collections, favourites and subtitles, and the
 * covers of stubs/webapis/data/covers. A playlist or favourite folder with a "cookie" is private: it
 * is answered only to requests that send that cookie. Bilibili's audio stream wants a Referer, as
 * the real CDN does. It also serves web lists (kind 2): /weblist/<name>.json, a JSON array of songs.
 * Tests start it on 127.0.0.1 (a free port) and store the ServerConfig fields of templates().
 */
package webapis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public final class WebApiHost extends NanoHTTPD {
    public final File dataDir;
    private final JsonObject netease;
    private final JsonObject bilibili;
    private final JsonArray weblists;

    public WebApiHost(File dataDir) throws IOException {
        super("127.0.0.1", 0);
        this.dataDir = dataDir;
        JsonObject catalogue = JsonParser.parseString(new String(
                Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        netease = catalogue.getAsJsonObject("netease");
        bilibili = catalogue.getAsJsonObject("bilibili");
        weblists = catalogue.getAsJsonArray("weblists");
    }

    /** Started on a free port, serving stubs/webapis/data (tests run in the project root). */
    public static WebApiHost startDefault() throws IOException {
        WebApiHost host = new WebApiHost(new File("stubs/webapis/data"));
        host.start(SOCKET_READ_TIMEOUT, false);
        return host;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getListeningPort() + path;
    }

    /** The Data.ServerConfig fields (name → URL template) that point the app at this host. */
    public Map<String, String> templates() {
        Map<String, String> t = new LinkedHashMap<>();
        t.put("nApiSong", url("/song/media/outer/url?id=${id}.mp3"));
        t.put("nApiLyric", url("/api/song/lyric?os=pc&lv=-1&tv=1&id=${id}"));
        t.put("nApiList", url("/api/v6/playlist/detail?id=${id}&offset=0&total=true&limit=100000&n=100000"));
        t.put("nApiUser", url("/api/user/playlist/?offset=0&limit=1000&uid=${id}"));
        t.put("nApiShare", url("/m/playlist"));
        t.put("bApiSeries", url("/x/series/series?series_id=${sid}"));
        t.put("bApiSeriesDetail", url("/x/series/archives?mid=${mid}&series_id=${sid}&only_normal=true&sort=desc&pn=${page}&ps=100"));
        t.put("bApiCollection", url("/x/polymer/web-space/seasons_archives_list?mid=${mid}&season_id=${sid}&sort_reverse=false&page_num=${page}&page_size=100"));
        t.put("bApiDetail", url("/x/web-interface/wbi/view/detail?platform=web&bvid=${bvid}&need_operation_card=1&p=1"));
        t.put("bApiSubtitle", url("/x/player/v2?cid=${cid}&bvid=${bvid}"));
        t.put("bApiUser", url("/x/web-interface/card?mid=${mid}"));
        t.put("bApiBvHead", url("/video/"));
        t.put("bApiReferer", url("/"));
        t.put("bApiFavlist", url("/x/v3/fav/folder/created/list-all?up_mid=${mid}"));
        t.put("bApiFavcolt", url("/x/v3/fav/folder/collected/list?pn=1&ps=20&up_mid=${mid}&platform=web"));
        t.put("bApiFavlistD", url("/x/v3/fav/resource/list?media_id=${media_id}&pn=${page}&ps=20&keyword=&order=mtime&type=0&tid=0&platform=web"));
        t.put("bApiFavcoltD", url("/x/space/fav/season/list?season_id=${season_id}&pn=${page}&ps=20"));
        return t;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            p.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        String cookie = session.getHeaders().get("cookie");
        try {
            switch (path) {
                case "/song/media/outer/url":
                    return neteaseSongFile(p.get("id"));
                case "/api/song/lyric":
                    return json(neteaseLyric(p.get("id")));
                case "/api/v6/playlist/detail":
                    return json(neteasePlaylist(p.get("id"), cookie));
                case "/api/user/playlist/":
                    return json(neteaseUserPlaylists(p.get("uid"), cookie));
                case "/x/series/series":
                    return json(biliSeries(p.get("series_id")));
                case "/x/series/archives":
                    return json(biliSeriesArchives(p.get("mid"), p.get("series_id"), p.get("pn"), p.get("ps")));
                case "/x/polymer/web-space/seasons_archives_list":
                    return json(biliCollectionArchives(p.get("mid"), p.get("season_id"), p.get("page_num"), p.get("page_size")));
                case "/x/web-interface/wbi/view/detail":
                    return json(biliDetail(p.get("bvid")));
                case "/x/player/v2":
                    return json(biliPlayer(p.get("cid"), p.get("bvid")));
                case "/x/web-interface/card":
                    return json(biliCard(p.get("mid")));
                case "/x/v3/fav/folder/created/list-all":
                    return json(biliCreatedFolders(p.get("up_mid"), cookie));
                case "/x/v3/fav/folder/collected/list":
                    return json(biliCollectedFolders(p.get("up_mid")));
                case "/x/v3/fav/resource/list":
                    return json(biliFolderMedias(p.get("media_id"), p.get("pn"), p.get("ps"), cookie));
                case "/x/space/fav/season/list":
                    return json(biliSeasonMedias(p.get("season_id"), p.get("pn"), p.get("ps")));
                default:
                    break;
            }
            if (path.startsWith("/audio/netease/") && path.endsWith(".mp3")) {
                JsonObject song = neteaseSong(path.substring(15, path.length() - 4));
                return song == null ? notFound() : audio(song.get("seconds").getAsInt());
            }
            if (path.startsWith("/video/")) {
                return biliVideoPage(path.substring(7));
            }
            if (path.startsWith("/upgcxcode/") && path.endsWith(".m4s")) {
                JsonObject video = biliVideo(path.substring(11, path.length() - 4));
                if (video == null) return notFound();
                if (session.getHeaders().get("referer") == null) {
                    return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
                }
                // Any Referer value is accepted here; only a request without the header gets 403.
                // The body is the same silent MP3 that NetEase songs get, sent as audio/mpeg, even
                // though the play info names audio/mp4. Bilibili's CDN sends an MP4 audio segment
                // at such a path.
                return audio(video.get("seconds").getAsInt());
            }
            if (path.startsWith("/bfs/subtitle/") && path.endsWith(".json")) {
                return json(biliSubtitleFile(path.substring(14, path.length() - 5)));
            }
            if (path.startsWith("/weblist/") && path.endsWith(".json")) {
                return webList(path.substring(9, path.length() - 5));
            }
            if (path.startsWith("/covers/") && !path.contains("..")) {
                File file = new File(new File(dataDir, "covers"), path.substring(8));
                if (file.isFile()) {
                    return newFixedLengthResponse(Response.Status.OK, "image/png", new FileInputStream(file), file.length());
                }
            }
            return notFound();
        } catch (IOException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    // ---- NetEase ----

    private JsonObject neteaseSong(String id) {
        return find(netease.getAsJsonArray("songs"), "id", id);
    }

    /** The song URL answers with a redirect to the audio, as music.163.com does. */
    private Response neteaseSongFile(String id) {
        String songId = id == null ? "" : id.replace(".mp3", "");
        JsonObject song = neteaseSong(songId);
        if (song == null || song.has("noCopyright")) {
            return notFound();
        }
        Response response = newFixedLengthResponse(Response.Status.REDIRECT, MIME_PLAINTEXT, "");
        // The redirect leads back to this host's /audio/netease path, not to a music CDN as
        // music.163.com's redirect does.
        response.addHeader("Location", url("/audio/netease/" + songId + ".mp3"));
        return response;
    }

    private JsonObject neteaseLyric(String id) {
        JsonObject song = neteaseSong(id);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        if (song == null || !song.has("lyric")) {
            o.addProperty("nolyric", true);
            o.addProperty("uncollected", true);
            return o;
        }
        o.addProperty("sgc", false);
        o.addProperty("sfy", false);
        o.addProperty("qfy", false);
        o.add("lrc", lyricPart(song.get("lyric").getAsString()));
        // klyric and romalrc are always empty here. So no song gets word-timed or romanised lyrics
        // from this host, whatever the real service holds for it.
        o.add("klyric", lyricPart(""));
        o.add("tlyric", lyricPart(song.has("tlyric") ? song.get("tlyric").getAsString() : ""));
        o.add("romalrc", lyricPart(""));
        return o;
    }

    private static JsonObject lyricPart(String text) {
        JsonObject part = new JsonObject();
        part.addProperty("version", text.isEmpty() ? 0 : 1);
        part.addProperty("lyric", text);
        return part;
    }

    private JsonObject neteaseTrack(JsonObject song) {
        JsonObject t = new JsonObject();
        t.addProperty("id", song.get("id").getAsLong());
        t.addProperty("name", song.get("name").getAsString());
        JsonArray ar = new JsonArray();
        for (JsonElement a : song.getAsJsonArray("artists")) {
            JsonObject artist = new JsonObject();
            artist.add("id", a.getAsJsonObject().get("id"));
            artist.add("name", a.getAsJsonObject().get("name"));
            artist.add("tns", new JsonArray());
            artist.add("alias", new JsonArray());
            ar.add(artist);
        }
        t.add("ar", ar);
        JsonObject album = song.getAsJsonObject("album");
        JsonObject al = new JsonObject();
        al.add("id", album.get("id"));
        al.add("name", album.get("name"));
        al.addProperty("picUrl", url("/covers/" + album.get("cover").getAsString()));
        al.add("tns", new JsonArray());
        t.add("al", al);
        t.addProperty("dt", song.get("seconds").getAsLong() * 1000);
        t.addProperty("fee", 8);
        t.addProperty("pst", 0);
        t.addProperty("st", 0);
        t.addProperty("mv", 0);
        t.addProperty("copyright", 1);
        if (song.has("noCopyright")) {
            JsonObject rcmd = new JsonObject();
            rcmd.addProperty("type", 1);
            rcmd.addProperty("typeDesc", "暂无版权");
            t.add("noCopyrightRcmd", rcmd);
        } else {
            t.add("noCopyrightRcmd", null);
        }
        return t;
    }

    private JsonObject neteasePlaylist(String id, String cookie) {
        JsonObject list = find(netease.getAsJsonArray("playlists"), "id", id);
        if (list == null) {
            return reply("code", 404, "msg", "歌单不存在");
        }
        if (!allowed(list, cookie)) {
            return reply("code", 401, "msg", "无权限访问");
        }
        JsonObject playlist = neteaseListInfo(list);
        JsonArray tracks = new JsonArray();
        JsonArray privileges = new JsonArray();
        for (JsonElement track : list.getAsJsonArray("tracks")) {
            JsonObject song = neteaseSong(track.getAsString());
            tracks.add(neteaseTrack(song));
            JsonObject privilege = new JsonObject();
            privilege.add("id", song.get("id"));
            privilege.addProperty("fee", 8);
            privilege.addProperty("payed", 0);
            privilege.addProperty("realPayed", 0);
            privilege.addProperty("st", song.has("noCopyright") ? -200 : 0);
            privileges.add(privilege);
        }
        playlist.add("tracks", tracks);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("playlist", playlist);
        o.add("privileges", privileges);
        return o;
    }

    private JsonObject neteaseListInfo(JsonObject list) {
        JsonObject playlist = new JsonObject();
        playlist.add("id", list.get("id"));
        playlist.add("name", list.get("name"));
        playlist.add("description", list.get("description"));
        playlist.addProperty("trackCount", list.getAsJsonArray("tracks").size());
        playlist.addProperty("coverImgUrl", url("/covers/" + list.get("cover").getAsString()));
        playlist.add("userId", list.get("userId"));
        // privacy is 10 for a list guarded by a cookie and 0 otherwise. Access is decided by
        // allowed, which only checks whether the Cookie header contains the catalogue's cookie
        // string, with no account check behind it.
        playlist.addProperty("privacy", list.has("cookie") ? 10 : 0);
        JsonObject user = find(netease.getAsJsonArray("users"), "uid", list.get("userId").getAsString());
        JsonObject creator = new JsonObject();
        creator.add("userId", list.get("userId"));
        creator.add("nickname", user == null ? null : user.get("nickname"));
        playlist.add("creator", creator);
        return playlist;
    }

    private JsonObject neteaseUserPlaylists(String uid, String cookie) {
        if (find(netease.getAsJsonArray("users"), "uid", uid) == null) {
            return reply("code", 404, "msg", "用户不存在");
        }
        JsonArray lists = new JsonArray();
        for (JsonElement e : netease.getAsJsonArray("playlists")) {
            JsonObject list = e.getAsJsonObject();
            if (list.get("userId").getAsString().equals(uid) && allowed(list, cookie)) {
                lists.add(neteaseListInfo(list));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("version", "0");
        o.addProperty("more", false);
        o.add("playlist", lists);
        return o;
    }

    // ---- Bilibili ----

    private JsonObject biliVideo(String bvid) {
        return find(bilibili.getAsJsonArray("videos"), "bvid", bvid);
    }

    private JsonObject biliUser(String mid) {
        return find(bilibili.getAsJsonArray("users"), "mid", mid);
    }

    private JsonObject biliSeries(String id) {
        JsonObject series = find(bilibili.getAsJsonArray("series"), "id", id);
        if (series == null) {
            return reply("code", -404, "message", "啥都木有");
        }
        JsonObject meta = new JsonObject();
        meta.add("series_id", series.get("id"));
        meta.add("mid", series.get("mid"));
        meta.add("name", series.get("name"));
        meta.add("description", series.get("description"));
        meta.addProperty("total", series.getAsJsonArray("videos").size());
        JsonObject data = new JsonObject();
        data.add("meta", meta);
        return ok(data);
    }

    private JsonObject biliArchive(JsonObject video) {
        JsonObject a = new JsonObject();
        a.add("aid", video.get("aid"));
        a.add("bvid", video.get("bvid"));
        a.add("title", video.get("title"));
        a.addProperty("pic", url("/covers/" + video.get("cover").getAsString()));
        a.add("duration", video.get("seconds"));
        // pubdate, ctime, state and the view count are the same constants for every archive,
        // unlike the real API, which gives each video's own.
        a.addProperty("pubdate", 1700000000L);
        a.addProperty("ctime", 1700000000L);
        a.addProperty("state", 0);
        JsonObject stat = new JsonObject();
        stat.addProperty("view", 1024);
        a.add("stat", stat);
        return a;
    }

    /** One page of archives (page counted from 1), with the aids of that page. */
    private JsonObject archivesPage(JsonArray bvids, String pageText, String sizeText) {
        int page = intOr(pageText, 1);
        int size = intOr(sizeText, 100);
        JsonArray aids = new JsonArray();
        JsonArray archives = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(bvids.size(), page * size); i++) {
            JsonObject video = biliVideo(bvids.get(i).getAsString());
            aids.add(video.get("aid"));
            archives.add(biliArchive(video));
        }
        JsonObject data = new JsonObject();
        data.add("aids", aids);
        data.add("archives", archives);
        return data;
    }

    private JsonObject biliSeriesArchives(String mid, String id, String pn, String ps) {
        JsonObject series = find(bilibili.getAsJsonArray("series"), "id", id);
        if (series == null || !series.get("mid").getAsString().equals(mid)) {
            return reply("code", -404, "message", "啥都木有");
        }
        JsonObject data = archivesPage(series.getAsJsonArray("videos"), pn, ps);
        JsonObject page = new JsonObject();
        page.addProperty("num", intOr(pn, 1));
        page.addProperty("size", intOr(ps, 100));
        page.addProperty("total", series.getAsJsonArray("videos").size());
        data.add("page", page);
        return ok(data);
    }

    private JsonObject biliCollectionArchives(String mid, String id, String pn, String ps) {
        JsonObject collection = find(bilibili.getAsJsonArray("collections"), "id", id);
        if (collection == null || !collection.get("mid").getAsString().equals(mid)) {
            return reply("code", -404, "message", "啥都木有");
        }
        JsonObject data = archivesPage(collection.getAsJsonArray("videos"), pn, ps);
        JsonObject meta = new JsonObject();
        meta.addProperty("category", 0);
        meta.addProperty("cover", url("/covers/" + collection.get("cover").getAsString()));
        meta.add("description", collection.get("description"));
        meta.add("mid", collection.get("mid"));
        meta.add("name", collection.get("name"));
        meta.add("season_id", collection.get("id"));
        meta.addProperty("total", collection.getAsJsonArray("videos").size());
        data.add("meta", meta);
        JsonObject page = new JsonObject();
        page.addProperty("page_num", intOr(pn, 1));
        page.addProperty("page_size", intOr(ps, 100));
        page.addProperty("total", collection.getAsJsonArray("videos").size());
        data.add("page", page);
        return ok(data);
    }

    private JsonObject biliOwner(String mid) {
        JsonObject user = biliUser(mid);
        JsonObject owner = new JsonObject();
        owner.addProperty("mid", Long.parseLong(mid));
        owner.add("name", user == null ? null : user.get("name"));
        // Every owner here gets the same face picture from the covers folder, and only the name
        // comes from the catalogue. The real API returns each user's own avatar.
        owner.addProperty("face", url("/covers/bili_mountain.png"));
        return owner;
    }

    private JsonObject biliDetail(String bvid) {
        JsonObject video = biliVideo(bvid);
        if (video == null) {
            return reply("code", -404, "message", "啥都木有");
        }
        JsonObject view = biliArchive(video);
        view.add("cid", video.get("cid"));
        view.addProperty("videos", 1);
        view.addProperty("desc", "");
        view.add("owner", biliOwner(video.get("owner").getAsString()));
        JsonArray pages = new JsonArray();
        JsonObject page = new JsonObject();
        page.add("cid", video.get("cid"));
        page.addProperty("page", 1);
        page.add("part", video.get("title"));
        page.add("duration", video.get("seconds"));
        page.addProperty("from", "vupload");
        pages.add(page);
        view.add("pages", pages);
        JsonObject subtitle = new JsonObject();
        subtitle.addProperty("allow_submit", false);
        subtitle.add("list", new JsonArray());
        view.add("subtitle", subtitle);
        JsonObject data = new JsonObject();
        data.add("View", view);
        return ok(data);
    }

    /** The player info of a video: its subtitles (none for a video without one in the catalogue). */
    private JsonObject biliPlayer(String cid, String bvid) {
        JsonObject video = biliVideo(bvid);
        if (video == null || !video.get("cid").getAsString().equals(cid)) {
            return reply("code", -400, "message", "请求错误");
        }
        JsonArray subtitles = new JsonArray();
        if (video.has("subtitle")) {
            JsonObject s = new JsonObject();
            // The subtitle id is the cid times ten, so cid 5000 gives 50000, and the language is
            // always zh-CN. A video has at most one subtitle track here, while the real player API
            // can list several.
            s.addProperty("id", video.get("cid").getAsLong() * 10);
            s.addProperty("id_str", String.valueOf(video.get("cid").getAsLong() * 10));
            s.addProperty("lan", "zh-CN");
            s.addProperty("lan_doc", "中文（中国）");
            s.addProperty("is_lock", false);
            s.addProperty("subtitle_url", url("/bfs/subtitle/" + bvid + ".json"));
            s.addProperty("type", 0);
            s.addProperty("ai_type", 0);
            s.addProperty("ai_status", 0);
            subtitles.add(s);
        }
        JsonObject subtitle = new JsonObject();
        subtitle.addProperty("allow_submit", false);
        subtitle.addProperty("lan", "");
        subtitle.addProperty("lan_doc", "");
        subtitle.add("subtitles", subtitles);
        JsonObject data = new JsonObject();
        data.addProperty("name", "");
        data.addProperty("permission", "0");
        data.add("subtitle", subtitle);
        JsonObject o = ok(data);
        o.addProperty("message", "0");
        return o;
    }

    private JsonObject biliSubtitleFile(String bvid) {
        JsonObject video = biliVideo(bvid);
        JsonArray body = new JsonArray();
        if (video != null && video.has("subtitle")) {
            int sid = 1;
            for (JsonElement e : video.getAsJsonArray("subtitle")) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                line.addProperty("sid", sid++);
                line.addProperty("location", 2);
                line.addProperty("music", 0.0);
                body.add(line);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("font_size", 0.4);
        o.addProperty("font_color", "#FFFFFF");
        o.addProperty("background_alpha", 0.5);
        o.addProperty("background_color", "#9C27B0");
        o.addProperty("Stroke", "none");
        o.add("body", body);
        return o;
    }

    private JsonObject biliCard(String mid) {
        JsonObject user = biliUser(mid);
        if (user == null) {
            return reply("code", -404, "message", "啥都木有");
        }
        JsonObject card = new JsonObject();
        card.addProperty("mid", mid);
        card.add("name", user.get("name"));
        card.addProperty("face", url("/covers/bili_mountain.png"));
        card.addProperty("sign", "");
        // sign, sex, fans, follower, archive_count and following are the same for every user.
        // archive_count stays 3 however many videos the catalogue gives the user.
        card.addProperty("sex", "保密");
        card.addProperty("fans", 100);
        JsonObject data = new JsonObject();
        data.add("card", card);
        data.addProperty("archive_count", 3);
        data.addProperty("follower", 100);
        data.addProperty("following", false);
        return ok(data);
    }

    private JsonObject folderEntry(JsonObject folder, int mediaCount, String title) {
        JsonObject f = new JsonObject();
        f.add("id", folder.get("id"));
        f.add("fid", folder.get("id"));
        f.add("mid", folder.get("mid"));
        f.addProperty("attr", folder.has("cookie") ? 1 : 0);
        f.addProperty("title", title);
        f.addProperty("fav_state", 0);
        f.addProperty("media_count", mediaCount);
        JsonObject upper = new JsonObject();
        upper.add("mid", folder.get("mid"));
        JsonObject user = biliUser(folder.get("mid").getAsString());
        upper.add("name", user == null ? null : user.get("name"));
        f.add("upper", upper);
        return f;
    }

    private JsonObject biliCreatedFolders(String mid, String cookie) {
        JsonArray list = new JsonArray();
        for (JsonElement e : bilibili.getAsJsonArray("favourites")) {
            JsonObject folder = e.getAsJsonObject();
            if (folder.get("mid").getAsString().equals(mid) && allowed(folder, cookie)) {
                list.add(folderEntry(folder, folder.getAsJsonArray("videos").size(), folder.get("title").getAsString()));
            }
        }
        if (list.size() == 0) {
            return ok(null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("list", list);
        data.add("season", null);
        return ok(data);
    }

    private JsonObject biliCollectedFolders(String mid) {
        JsonArray list = new JsonArray();
        JsonObject collected = find(bilibili.getAsJsonArray("collected"), "mid", mid);
        if (collected != null) {
            for (JsonElement id : collected.getAsJsonArray("collections")) {
                JsonObject collection = find(bilibili.getAsJsonArray("collections"), "id", id.getAsString());
                JsonObject entry = folderEntry(collection, collection.getAsJsonArray("videos").size(), collection.get("name").getAsString());
                entry.addProperty("type", 21);
                entry.addProperty("cover", url("/covers/" + collection.get("cover").getAsString()));
                list.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("list", list);
        data.addProperty("has_more", false);
        return ok(data);
    }

    private JsonObject mediasPage(JsonObject info, JsonArray bvids, String pn, String ps) {
        int page = intOr(pn, 1);
        int size = intOr(ps, 20);
        JsonArray medias = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(bvids.size(), page * size); i++) {
            JsonObject video = biliVideo(bvids.get(i).getAsString());
            JsonObject m = new JsonObject();
            m.add("id", video.get("aid"));
            m.addProperty("type", 2);
            m.add("title", video.get("title"));
            m.addProperty("cover", url("/covers/" + video.get("cover").getAsString()));
            m.addProperty("intro", "");
            m.add("duration", video.get("seconds"));
            m.add("upper", biliOwner(video.get("owner").getAsString()));
            m.add("bvid", video.get("bvid"));
            m.add("bv_id", video.get("bvid"));
            medias.add(m);
        }
        info.addProperty("media_count", bvids.size());
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.add("medias", medias);
        data.addProperty("has_more", page * size < bvids.size());
        return ok(data);
    }

    private JsonObject biliFolderMedias(String id, String pn, String ps, String cookie) {
        JsonObject folder = find(bilibili.getAsJsonArray("favourites"), "id", id);
        if (folder == null) {
            return reply("code", -404, "message", "啥都木有");
        }
        if (!allowed(folder, cookie)) {
            return reply("code", -403, "message", "访问权限不足");
        }
        JsonObject info = folderEntry(folder, 0, folder.get("title").getAsString());
        return mediasPage(info, folder.getAsJsonArray("videos"), pn, ps);
    }

    private JsonObject biliSeasonMedias(String id, String pn, String ps) {
        JsonObject collection = find(bilibili.getAsJsonArray("collections"), "id", id);
        if (collection == null) {
            return reply("code", -404, "message", "啥都木有");
        }
        JsonObject info = folderEntry(collection, 0, collection.get("name").getAsString());
        return mediasPage(info, collection.getAsJsonArray("videos"), pn, ps);
    }

    /** The video page, whose play info names the audio stream on this host's CDN path. */
    private Response biliVideoPage(String bvid) {
        JsonObject video = biliVideo(bvid);
        if (video == null) {
            return notFound();
        }
        JsonObject audio = new JsonObject();
        // Only one audio stream is offered, with a constant id, bandwidth and mime type. The dash
        // object carries no video streams, which the real page's play info lists.
        audio.addProperty("id", 30280);
        audio.addProperty("baseUrl", url("/upgcxcode/" + bvid + ".m4s"));
        audio.addProperty("mimeType", "audio/mp4");
        audio.addProperty("bandwidth", 32000);
        JsonArray audios = new JsonArray();
        audios.add(audio);
        JsonObject dash = new JsonObject();
        dash.add("duration", video.get("seconds"));
        dash.add("audio", audios);
        JsonObject data = new JsonObject();
        data.add("dash", dash);
        JsonObject playInfo = ok(data);
        playInfo.addProperty("message", "0");
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + video.get("title").getAsString()
                + "_哔哩哔哩_bilibili</title><script>window.__playinfo__=" + playInfo + "</script></head><body><h1>"
                + video.get("title").getAsString() + "</h1></body></html>";
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
    }

    // ---- web lists ----

    /** A web list: the songs of the list as models.Song JSON, playing from the NetEase song URLs. */
    private Response webList(String name) {
        JsonObject list = find(weblists, "name", name);
        if (list == null) {
            return notFound();
        }
        JsonArray songs = new JsonArray();
        for (JsonElement id : list.getAsJsonArray("songs")) {
            JsonObject song = neteaseSong(id.getAsString());
            JsonObject s = new JsonObject();
            String path = url("/song/media/outer/url?id=" + song.get("id").getAsString() + ".mp3");
            s.addProperty("mId", "web_" + song.get("id").getAsString());
            s.add("mTitle", song.get("name"));
            s.add("mArtist", song.getAsJsonArray("artists").get(0).getAsJsonObject().get("name"));
            s.add("mAlbum", song.getAsJsonObject("album").get("name"));
            s.addProperty("mPath", path);
            s.addProperty("mLyric", "null");
            s.addProperty("mCover", url("/covers/" + song.getAsJsonObject("album").get("cover").getAsString()));
            s.addProperty("mDuration", song.get("seconds").getAsLong() * 1000);
            s.addProperty("mSize", silentMp3(song.get("seconds").getAsInt()).length);
            s.addProperty("mType", "mp3");
            songs.add(s);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", songs.toString());
    }

    // ---- helpers ----

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) return null;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** A private entry is shown only to a request that sends its cookie. */
    private static boolean allowed(JsonObject entry, String cookie) {
        return !entry.has("cookie") || cookie != null && cookie.contains(entry.get("cookie").getAsString());
    }

    private static int intOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonObject reply(String codeKey, int code, String msgKey, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty(codeKey, code);
        o.addProperty(msgKey, msg);
        return o;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "0");
        o.addProperty("ttl", 1);
        o.add("data", data);
        return o;
    }

    private Response json(JsonObject o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toString());
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    /**
     * Every song and video stream is answered with silent frames from silentMp3, sized to the
     * catalogue's seconds, where the real services send recorded audio.
     */
    private Response audio(int seconds) {
        byte[] mp3 = silentMp3(seconds);
        return newFixedLengthResponse(Response.Status.OK, "audio/mpeg", new ByteArrayInputStream(mp3), mp3.length);
    }

    /**
     * A silent MP3 of about the given length: MPEG-1 layer III frames of 32 kbit/s, 44.1 kHz, mono
     * (104 bytes and 1152 samples each), whose side information and data are all zero.
     */
    static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
        byte[] mp3 = new byte[frames * 104];
        for (int i = 0; i < frames; i++) {
            mp3[i * 104] = (byte) 0xFF;
            mp3[i * 104 + 1] = (byte) 0xFB;
            mp3[i * 104 + 2] = (byte) 0x10;
            mp3[i * 104 + 3] = (byte) 0xC0;
        }
        return mp3;
    }
}
