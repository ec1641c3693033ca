/*
 * Serves a small read-only HTML view of the stored song lists over NanoHTTPD. serve routes on the
 * request path alone; pages start with head, get one list item per entry and are closed by html.
 * Names go into links URL-encoded and into text HTML-escaped, and a missing list, bad index or
 * unreadable file all end in the same plain-text 404.
 */
package listeners;

import android.content.Context;
import android.content.res.AssetManager;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Song;

import app.playback.SongListStore;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The LAN web server of WebService, on port 8068: "/" lists the song lists, "/list?name=" the songs
 * of one list and "/song?list=&index=" sends a song's audio file; any other path is a file of the
 * app's assets, or 404.
 */
public class WebServer extends NanoHTTPD {
    public final Context context;
    public AssetManager assetManager;

    public WebServer(Context context, String ip) {
        // Listens only on the given address, on the fixed port 8068.
        super(ip, 8068);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // getUri is the path without the query, so "/list?name=a" routes as "/list" and its
        // parameters are read by param.
        switch (session.getUri()) {
            case "/":
                return listsPage();
            case "/list":
                return songsPage(param(session, "name"));
            case "/song":
                return songFile(param(session, "list"), param(session, "index"));
            default:
                return asset(session.getUri());
        }
    }

    private Response listsPage() {
        StringBuilder page = head(context.getString(R.string.app_name));
        for (String name : SongListStore.getListNames()) {
            page.append("<li><a href=\"/list?name=").append(encode(name)).append("\">")
                    .append(escape(name)).append("</a></li>");
        }
        return html(page);
    }

    private Response songsPage(String name) {
        if (name == null || !SongListStore.songListMap.containsKey(name)) {
            return notFound();
        }
        StringBuilder page = head(name);
        ArrayList<Song> songs = SongListStore.getSongs(name);
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            // The link holds the list name and the song's position, e.g. the third song of list a
            // links to /song?list=a&amp;index=2, which songFile reads back as index 2 of the same
            // list.
            page.append("<li><a href=\"/song?list=").append(encode(name)).append("&amp;index=").append(i).append("\">")
                    .append(escape(song.getSongTitle())).append("</a> - ").append(escape(song.getArtistName())).append("</li>");
        }
        return html(page);
    }

    private Response songFile(String name, String index) {
        if (name == null || index == null || !SongListStore.songListMap.containsKey(name)) {
            return notFound();
        }
        ArrayList<Song> songs = SongListStore.getSongs(name);
        int i;
        try {
            i = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return notFound();
        }
        // Positions outside the list are refused, e.g. index 3 of a three-song list.
        if (i < 0 || i >= songs.size()) {
            return notFound();
        }
        File file = new File(songs.get(i).getCacheFilePath());
        try {
            // The reply length comes from the file; a missing file makes FileInputStream throw
            // FileNotFoundException, an IOException, so it becomes a 404.
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        } catch (IOException e) {
            return notFound();
        }
    }

    private Response asset(String uri) {
        try {
            // The leading "/" is dropped to form the asset path, e.g. "/app.js" opens "app.js";
            // the reply is chunked because the asset's length is not read.
            return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(uri), assetManager.open(uri.substring(1)));
        } catch (IOException e) {
            return notFound();
        }
    }

    private static String param(IHTTPSession session, String key) {
        List<String> values = session.getParameters().get(key);
        // Only the first value of a repeated parameter counts; an absent one gives null, which the
        // pages answer with 404.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1><ul>");
    }

    private static Response html(StringBuilder page) {
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        // String.valueOf turns null into the text "null" rather than failing; "&" is replaced
        // first so the entities added afterwards are not escaped again.
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
