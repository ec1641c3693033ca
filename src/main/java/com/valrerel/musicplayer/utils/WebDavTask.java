/*
 * Runs one WebDAV operation off the main thread and reports it through a TaskCallback.
 * doInBackground reads seven String arguments, builds an OkHttp client whose DavAuthenticator
 * holds the credentials and joins server and path into one URL. Then, by mode, it lists entries,
 * creates a collection, downloads a file or uploads one. An exception anywhere sets resultCode to
 * -1 and errorMessage and yields false, and onPostExecute wraps that Boolean, the code, the
 * message and any listing into a TaskResult. The static helpers send PROPFIND requests and walk
 * directories one level per request.
 */
package com.valrerel.musicplayer.utils;

import android.os.AsyncTask;
import android.util.Log;

import app.listeners.DavResponseHandler;
import app.util.AppUtils;
import app.util.CryptoUtils;
import com.thegrizzlylabs.sardineandroid.model.Allprop;
import com.thegrizzlylabs.sardineandroid.model.Propfind;
import dav.DavResource;
import codec.TaskResult;
import webdav.DavAuthenticator;
import webdav.DavClient;
import xml.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class WebDavTask extends AsyncTask {

    public final TaskCallback callback;
    /**
     * Stays 200 unless the background work throws; errorMessage likewise stays empty.
     */
    public int resultCode = 200;
    public String errorMessage = "";
    /**
     * Set only by the getdirs and getfiles modes, so it is null in the TaskResult of every other
     * mode.
     */
    public ArrayList resultList = null;

    public WebDavTask(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Lists in two stages. A Depth 0 PROPFIND, sent whatever depth is, returns the target's own
     * entry. Its href path is then listed by listDavDirectory with the requested depth.
     */
    public static ArrayList<DavResource> listDavResources(DavClient client, String url, int depth)
            throws IOException {

        // Create propfind
        Propfind propfind = new Propfind();
        propfind.setAllprop(new Allprop());

        // Setup proper body with Propfind object
        MediaType mediaType = MediaType.parse("text/xml");

        String[] keys = XmlUtils.KEYS;
        StringWriter writer = new StringWriter();
        try {
            // Serializer failures are rethrown unchecked, so the method declares only IOException.
            XmlUtils.getSerializer().write(propfind, writer);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        RequestBody body = RequestBody.create(mediaType, writer.toString());

        // Build request
        Request request = new Request.Builder().url(url).header("Depth", Integer.toString(0))  // apply depth
                .method("PROPFIND", body).build();

        // Make call, process response
        List<DavResource> resources = (List<DavResource>) new DavResponseHandler().handleResponse(client.client.newCall(request).execute());

        DavResource dir = resources.get(0);
        // The href is a path from the server's root, so the root is the scheme and host of url
        // (url may spell the path percent-encoded, which the decoded href would not find).
        String rootPath = url.substring(0, url.indexOf('/', url.indexOf("//") + 2));
        String subPath = dir.href.getPath();
        return listDavDirectory(client, rootPath, subPath, depth);
    }

    /**
     * Lists rootPath + subPath with at most Depth 1 per request and, while depth is above 1,
     * recurses into each child directory with depth - 1. Depth 3 sends Depth 1 here, then Depth 1
     * from each child with 2 left, then from each grandchild with 1 left, which stops there.
     */
    public static ArrayList<DavResource> listDavDirectory(DavClient client, String rootPath, String subPath, int depth)
            throws IOException {

        ArrayList<DavResource> result = new ArrayList<>();
        final String url = rootPath + subPath;

        // Caps the header at 1. A depth of 0 asks for the entry alone, and a negative depth passes
        // through and gives an infinity header.
        int requestDepth = Math.min(depth, 1);

        // Create propfind
        Propfind propfind = new Propfind();
        propfind.setAllprop(new Allprop());

        // Setup proper body with Propfind object
        MediaType mediaType = MediaType.parse("text/xml");

        String[] keys = XmlUtils.KEYS;
        StringWriter writer = new StringWriter();
        try {
            XmlUtils.getSerializer().write(propfind, writer);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        RequestBody body = RequestBody.create(mediaType, writer.toString());

        // Build request
        Request request = new Request.Builder()
                .url(url)
                .header("Depth", requestDepth < 0 ? "infinity" : Integer.toString(requestDepth))  // apply depth
                .method("PROPFIND", body)
                .build();

        // Make call, process response
        List<DavResource> resources = (List<DavResource>) new DavResponseHandler().handleResponse(client.client.newCall(request).execute());
        result.addAll(resources);

        if (depth > 1) {
            ArrayList<DavResource> subDirectoryResult = new ArrayList<>();
            // Starts at 1 because a Depth 1 reply lists the directory itself first, followed by
            // its children.
            for (int i = 1; i < result.size(); i++) {
                DavResource dir = result.get(i);
                if (dir.isDirectory()) {
                    subDirectoryResult.addAll(listDavDirectory(client, rootPath, dir.href.getPath(), depth - 1));
                }
            }
            DavResource root = result.get(0);
            // Drops the directories at this level, as each heads its own listing below, then
            // appends root again.
            result.removeIf(res -> res.isDirectory());
            // At depth 2, a directory D holding file f and directory S (which holds file g) gives
            // [D, f, S] here and [S, g] from S, so the result becomes [f, D, S, g].
            result.add(root);
            result.addAll(subDirectoryResult);
        }

        return result;
    }

    @Override
    public final Object doInBackground(Object[] object) {
        // Arguments are server, path, username, password, localPath, mode and depth, in that
        // order. The raw AsyncTask hands them over in an Object[], so they are copied into a
        // String[].
        String[] strings = Arrays.copyOf(object, object.length, String[].class);
        // Any failure in here, such as too few arguments, a non-numeric depth or a network error,
        // ends in the catch below.
        try {
            String server = strings[0];
            String path = strings[1];
            String username = strings[2];
            String password = strings[3];
            String localPath = strings[4];
            String mode = strings[5];
            int depth = Integer.parseInt(strings[6]);

            OkHttpClient okHttpClient = new OkHttpClient
                    .Builder()
                    .build();

            DavClient davClient = new DavClient();
            davClient.client = okHttpClient;
            DavAuthenticator authenticator = new DavAuthenticator();
            authenticator.username = username;
            authenticator.password = password;
            // Replaces the plain client with one carrying the authenticator, which OkHttp consults
            // when a server answers 401; the requests built below all go through davClient.client.
            davClient.client = okHttpClient.newBuilder().authenticator(authenticator).build();
            String url = CryptoUtils.joinUrl(server, path);
            ArrayList dirs = null;

            // The last segment of localPath names the remote file on upload: dir/a.mp3 gives
            // a.mp3, and because split drops trailing empty strings, dir/sub/ gives sub.
            final String file = localPath.split("/")[localPath.split("/").length - 1];

            // A mode that matches no case does nothing, and the task still reports success.
            switch (mode) {
                case "getdirs":
                case "getfiles":
                    dirs = listDavResources(davClient, url + "/", depth);
                    // A single entry is kept as it is. Otherwise getfiles drops every directory
                    // and getdirs drops every file.
                    if (dirs.size() != 1) {
                        ArrayList waitRemove = new ArrayList();
                        for (DavResource i : (ArrayList<DavResource>) dirs) {
                            if (mode.contentEquals("getfiles") && i.isDirectory()) {
                                waitRemove.add(i);
                            } else if (mode.contentEquals("getdirs") && !i.isDirectory()) {
                                waitRemove.add(i);
                            }
                        }
                        // Removals are collected first and applied after the loop, since removing
                        // from an ArrayList while iterating over it throws
                        // ConcurrentModificationException.
                        dirs.removeAll(waitRemove);
                    }
                    resultList = dirs;
                    break;
                case "connect":
                    // Creates the collection with MKCOL only when the URL does not exist yet; an
                    // existing one is left untouched.
                    if (!davClient.exists(url)) {
                        Request request = new Request.Builder().url(url).method("MKCOL", null).build();
                        Response response = davClient.client.newCall(request).execute();
                        AppUtils.throwIfNotSuccessful(response);
                    }
                    break;
                case "download":
                    Headers headers = Headers.of(Collections.emptyMap());
                    Response response = davClient.client.newCall(new Request.Builder().url(url).get().headers(headers).build()).execute();
                    AppUtils.throwIfNotSuccessful(response);
                    ResponseBody responseBody = response.body();
                    InputStream inputStream = responseBody.byteStream();

                    // Copies in 1024-byte chunks until read returns -1 at end of stream, flushing
                    // after each write.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Both streams are closed when the copy fails too.
                    try (inputStream; FileOutputStream fos = new FileOutputStream(localPath)) {
                        while ((len = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            fos.flush();
                        }
                    }
                    break;
                case "upload":
                    // An existing remote file of the same name is deleted first, then localPath is
                    // put in its place.
                    if (davClient.exists(url + "/" + file)) {
                        Request request = new Request.Builder()
                                .url(url + "/" + file)
                                .delete()
                                .build();
                        Response deleteResponse = davClient.client.newCall(request).execute();
                        AppUtils.throwIfNotSuccessful(deleteResponse);
                        davClient.put(url + "/" + file, new File(localPath));
                    } else {
                        davClient.put(url + "/" + file, new File(localPath));
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            resultCode = -1;
            // errorMessage takes the exception's message, which can be null.
            errorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    public final void onPostExecute(Object object) {
        Boolean b = (Boolean) object;

        Log.e("result:", b ? "成功" : "失败");

        // The listing goes in as resultList, which is null outside the listing modes.
        TaskResult result = new TaskResult(b ? TaskState.SUCCEED : TaskState.FAILED, resultCode, errorMessage, resultList);
        // AsyncTask runs onPostExecute on the main thread, so the callback runs there too.
        callback.onResult(result);

        super.onPostExecute(object);

    }

}
