/*
 * Stand-in for the vendor's update and news host (updates.example / ota.example, and the feedback
 * page the ServerConfig names), which cannot be reached from here. Serves the files of
 * stubs/vendorhost/data by their URL path (update info, news board, change log, manual and
 * open-source pages, support picture, the apk download); "${base}" in a .json file becomes this
 * host's own address. Answers the feedback form POST (/feedback) with a page of the fields it got.
 * It never serves the server config: the activation gate stays in force.
 * Tests start it on 127.0.0.1 (a free port) and store ServerConfig URLs made with url(path).
 */
package vendorhost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public final class VendorHost extends NanoHTTPD {
    public final File dataDir;

    public VendorHost(File dataDir) {
        super("127.0.0.1", 0);
        this.dataDir = dataDir;
    }

    /** Started on a free port, serving stubs/vendorhost/data (tests run in the project root). */
    public static VendorHost startDefault() throws IOException {
        VendorHost host = new VendorHost(new File("stubs/vendorhost/data"));
        host.start(SOCKET_READ_TIMEOUT, false);
        return host;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getListeningPort() + path;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if (session.getMethod() == Method.POST && path.equals("/feedback")) {
            return feedback(session);
        }
        File file = new File(dataDir, path);
        if (path.contains("..") || path.contains("serverconfig") || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        try {
            String mime = getMimeTypeForFile(path);
            if (path.endsWith(".json")) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("${base}", url(""));
                return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", text);
            }
            if (path.endsWith(".txt") || path.endsWith(".html")) {
                mime += "; charset=utf-8";
            }
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response feedback(IHTTPSession session) {
        try {
            session.parseBody(new HashMap<>());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>吐个槽</title></head><body><h3>反馈</h3><ul>");
        for (Map.Entry<String, List<String>> field : session.getParameters().entrySet()) {
            page.append("<li>").append(escape(field.getKey())).append(": ")
                    .append(escape(String.join(", ", field.getValue()))).append("</li>");
        }
        page.append("</ul><textarea name=\"content\"></textarea></body></html>");
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
