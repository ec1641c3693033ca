package http;

import java.io.IOException;

/**
 * A WebDAV or HTTP reply whose status is not a success.
 */
public class HttpException extends IOException {
    public final int statusCode;
    public final String responsePhrase;

    public HttpException(String msg, int statusCode, String responsePhrase) {
        // Example: "PUT failed", 403, "Forbidden" gives "PUT failed (403 Forbidden)".
        super(msg + " (" + statusCode + " " + responsePhrase + ")");
        this.statusCode = statusCode;
        this.responsePhrase = responsePhrase;
    }
}
