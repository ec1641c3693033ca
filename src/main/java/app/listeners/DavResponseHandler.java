package app.listeners;

import com.thegrizzlylabs.sardineandroid.model.Multistatus;

import dav.DavResource;
import dav.MultistatusReader;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Turns the 207 reply of a PROPFIND into its resources, in the order the server lists them (the
 * folder asked for comes first).
 */
public final class DavResponseHandler {

    public List<DavResource> handleResponse(Response response) throws IOException {
        try {
            Multistatus multistatus = MultistatusReader.parseMultistatus(response);
            List<DavResource> resources = new ArrayList<>();
            for (Multistatus.Response item : multistatus.getResponse()) {
                // A missing or empty length gives -1; a value that is not a number throws
                // NumberFormatException.
                String length = item.props.get("getcontentlength");
                resources.add(new DavResource(URI.create(item.href), item.collection,
                        length == null || length.equals("") ? -1 : Long.parseLong(length)));
            }
            return resources;
        } finally {
            // Closed even when parsing throws.
            response.close();
        }
    }
}
