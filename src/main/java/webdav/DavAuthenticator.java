package webdav;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 with Basic auth of username and password, once: a request that already carried
 * them and is refused again gets no further try.
 */
public final class DavAuthenticator implements Authenticator {
    /**
     * Both must be set before a request draws a 401.
     */
    public String username;
    public String password;

    @Override
    public Request authenticate(Route route, Response response) {
        // Credentials already sent were refused; null makes OkHttp return the 401 instead of
        // retrying without end.
        if (response.request().header("Authorization") != null) {
            return null;
        }
        return response.request().newBuilder()
                .header("Authorization", Credentials.basic(username, password))
                .build();
    }
}
