/*
 * Stand-in for the app's fork of AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache,
 * not served by any registry), with the two calls the app makes, getProxyUrl and
 * registerCacheListener. A small caching proxy on 127.0.0.1: a source is fetched once while it is
 * played through the proxy, written to "<name>.download" in the cache folder and renamed to
 * "<name>" when complete (names from the app's FileNameGenerator); listeners hear the cached
 * percentage on the main thread. Like the fork it also takes "NETEASE:<id>" (fetched from the
 * ServerConfig nApiSong URL) and "BV...:<url>" (the URL, sent with the bApiReferer referer);
 * user:password in an http(s) URL becomes Basic auth.
 */
package com.danikula.videocache;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.valrerel.musicplayer.utils.AppPreferences;

import fi.iki.elonen.NanoHTTPD;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {
    public final File cacheRoot;
    public final FileNameGenerator fileNameGenerator;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NanoHTTPD server;

    public HttpProxyCacheServer(File cacheRoot, FileNameGenerator fileNameGenerator) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
    }

    /** getProxyUrl: the cached file once complete, otherwise this proxy's URL for the source. */
    public synchronized String getProxyUrl(String url) throws IOException {
        File cached = new File(cacheRoot, fileNameGenerator.a(url));
        if (cached.exists()) return Uri.fromFile(cached).toString();
        // This stub starts the proxy on the first uncached request, while AndroidVideoCache starts
        // its server when it is constructed.
        if (server == null) {
            server = new Proxy();
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        return "http://127.0.0.1:" + server.getListeningPort() + "/" + URLEncoder.encode(url, "UTF-8");
    }

    /** registerCacheListener */
    public synchronized void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) listeners.put(url, list = new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void shutdown() {
        if (server != null) server.stop();
        server = null;
    }

    private void notifyProgress(File file, String url, int percents) {
        List<CacheListener> list;
        synchronized (this) {
            list = listeners.containsKey(url) ? new ArrayList<>(listeners.get(url)) : new ArrayList<>();
        }
        mainHandler.post(() -> {
            for (CacheListener listener : list) listener.onCacheAvailable(file, url, percents);
        });
    }

    private HttpURLConnection openSource(String source) throws IOException {
        String url = source;
        Map<String, String> headers = new HashMap<>();
        if (source.matches("^NETEASE:[0-9]+")) {
            url = AppPreferences.getServerConfig().nApiSong.replace("${id}", source.substring(8));
        } else if (source.matches("^BV[a-zA-Z0-9]+:http.*")) {
            url = source.substring(source.indexOf(':') + 1);
            headers.put("Referer", AppPreferences.getServerConfig().bApiReferer);
        }
        Uri uri = Uri.parse(url);
        if (uri.getUserInfo() != null) {
            headers.put("Authorization", "Basic " + Base64.encodeToString(Uri.decode(uri.getUserInfo()).getBytes("UTF-8"), Base64.NO_WRAP));
            url = url.replaceFirst("//[^/@]+@", "//");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
        return connection;
    }

    private final class Proxy extends NanoHTTPD {
        Proxy() {
            super("127.0.0.1", 0);
        }

        /**
         * Range headers are ignored here. Each request fetches the whole source again and gets a
         * 200 reply, while AndroidVideoCache serves partial requests and shares one fetch among
         * its clients.
         */
        @Override
        public Response serve(IHTTPSession session) {
            String source = session.getUri().substring(1);
            try {
                HttpURLConnection connection = openSource(source);
                if (connection.getResponseCode() / 100 != 2) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "source answered " + connection.getResponseCode());
                }
                long length = connection.getContentLengthLong();
                String mime = connection.getContentType() == null ? "audio/mpeg" : connection.getContentType();
                File complete = new File(cacheRoot, fileNameGenerator.a(source));
                File partial = new File(cacheRoot, complete.getName() + ".download");
                cacheRoot.mkdirs();
                return newChunkedResponse(Response.Status.OK, mime,
                        new CachingStream(connection.getInputStream(), partial, complete, source, length));
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }
    }

    /** Passes the source through to the player while writing it to the cache file. */
    private final class CachingStream extends FilterInputStream {
        private final OutputStream cache;
        private final File partial;
        private final File complete;
        private final String url;
        private final long length;
        private long read;
        private int percents = -1;
        private boolean done;

        CachingStream(InputStream in, File partial, File complete, String url, long length) throws IOException {
            super(in);
            this.cache = new FileOutputStream(partial);
            this.partial = partial;
            this.complete = complete;
            this.url = url;
            this.length = length;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            if (n == -1) {
                finish();
                return -1;
            }
            cache.write(buffer, offset, n);
            read += n;
            int now = length > 0 ? (int) Math.min(99, read * 100 / length) : 0;
            if (now != percents) notifyProgress(partial, url, percents = now);
            return n;
        }

        private void finish() throws IOException {
            if (done) return;
            done = true;
            cache.close();
            if (partial.renameTo(complete)) notifyProgress(complete, url, 100);
        }

        @Override
        public void close() throws IOException {
            if (!done) cache.close();
            super.close();
        }
    }
}
