package webdav;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The WebDAV calls that WebDavTask makes through its OkHttp client (which carries the
 * DavAuthenticator).
 */
public final class DavClient {
    /**
     * Must be set before any call.
     */
    public OkHttpClient client;

    /**
     * True when a HEAD of url succeeds, false on 404; any other failure throws.
     */
    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder().url(url).head().build();
        // try-with-resources closes the response, releasing its connection.
        try (Response response = client.newCall(request).execute()) {
            // Only 404 means absent; 401, 403 and other failures throw.
            if (response.code() == 404) {
                return false;
            }
            AppUtils.throwIfNotSuccessful(response);
            return true;
        }
    }

    /**
     * Uploads the file to url with PUT.
     */
    public void put(String url, File file) throws IOException {
        // A null media type sends no Content-Type header.
        Request request = new Request.Builder().url(url).put(RequestBody.create(file, null)).build();
        try (Response response = client.newCall(request).execute()) {
            AppUtils.throwIfNotSuccessful(response);
        }
    }
}
