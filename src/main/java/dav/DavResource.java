package dav;

import java.net.URI;

/**
 * One entry of a PROPFIND listing: its href (a path on the server, or a full URL), whether it is a
 * collection, and its size in bytes (-1 when the server gives none).
 */
public final class DavResource {
    public final URI href;
    public final boolean directory;
    public final long contentLength;

    public DavResource(URI href, boolean directory, long contentLength) {
        this.href = href;
        this.directory = directory;
        this.contentLength = contentLength;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * The last segment of the decoded path, without a trailing "/".
     */
    public String getName() {
        String path = href.getPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // Example: "/dav/backup/" gives "backup" and "/dav/a%20b.mp3" gives "a b.mp3"; "/" gives
        // an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
