/*
 * HTTP helpers built on OkHttp. Every request goes through a fresh OkHttpClient that uses
 * AppUtils' socket factory, the first trust manager from AppUtils.createTrustManagers() and
 * PlatformHostnameVerifier. getSync blocks and returns the body text, while the other requests are
 * enqueued with a callback (ServerCallback tagged 0, 1 or 2, or UploadCallback) that is given a
 * Handler. Uploads wrap their body in ProgressRequestBody and hand the result to an
 * UploadResultHandler on the main looper, which calls the caller's UploadProgressListener. The two
 * fetch helpers fill a URL template from the server config and read one name from the JSON reply.
 */
package com.valrerel.musicplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerel.musicplayer.fragment.MainThreadHandler;
import com.valrerel.musicplayer.models.API;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class NetworkUtils {
    /**
     * Content type for postJson bodies; RequestBody.create encodes the string as UTF-8 under it.
     */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");
    /**
     * Blocking GET that runs on the calling thread and returns the whole body as text, so it must
     * be called off the main thread; fetchBiliSeriesName and fetchBiliUpName rely on it.
     */
    public static String getSync(String url, HashMap<String, String> headers) {
        SSLSocketFactory sslSocketFactory = AppUtils.createSocketFactory();
        X509TrustManager x509TrustManager = (X509TrustManager) AppUtils.createTrustManagers()[0];
        HostnameVerifier hostnameVerifier = new PlatformHostnameVerifier();
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .hostnameVerifier(hostnameVerifier)
                .build();
        okhttp3.Request.Builder requestBuilder = new Request.Builder().url(url).get();
        // headers must not be null here, unlike in getAsync; entries with a null value are left
        // out.
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (value != null) {
                    requestBuilder.addHeader(key, value);
                }
            }
        }
        Request request = requestBuilder.build();
        Response response = null;
        String responseBody = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // string() reads the whole body and closes it; an IOException here is printed and the
            // method returns null.
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseBody;
    }
    /**
     * Non-blocking GET: the call is enqueued with ServerCallback tag 0 and the Handler, and the
     * Call is returned so the caller can cancel it.
     */
    public static Call getAsync(String url, Map<String, String> headers, Handler handler) {
        SSLSocketFactory sslSocketFactory = AppUtils.createSocketFactory();
        X509TrustManager x509TrustManager = (X509TrustManager) AppUtils.createTrustManagers()[0];
        HostnameVerifier hostnameVerifier = new PlatformHostnameVerifier();
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .hostnameVerifier(hostnameVerifier)
                .build();
        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        // A null or empty map sends the request with no extra headers, as requestLoginQr does.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (value != null) {
                    requestBuilder.addHeader(key, value);
                }
            }
        }
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        call.enqueue(new ServerCallback(0, handler));
        return call;
    }
    /**
     * POSTs a JSON string asynchronously; ServerCallback tag 1 and the Handler receive the
     * outcome, and the Call is not returned.
     */
    public static void postJson(String url, String json, Handler handler) {
        SSLSocketFactory sslSocketFactory = AppUtils.createSocketFactory();
        X509TrustManager x509TrustManager = (X509TrustManager) AppUtils.createTrustManagers()[0];
        HostnameVerifier hostnameVerifier = new PlatformHostnameVerifier();
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .hostnameVerifier(hostnameVerifier)
                .build();
        RequestBody body = RequestBody.create(json, JSON_MEDIA_TYPE);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new ServerCallback(1, handler));
    }
    /**
     * 上传文件方法（POST 请求）
     * @param url 服务器 URL
     * @param filePath 文件路径
     */
    public static void uploadFile(String url, String filePath, UploadProgressListener listener) {
        // Multipart POST of one file with progress: the form holds the fixed field
        // platform=android plus the file, and the result comes back to listener on the main
        // looper.
        File file = new File(filePath);
        // 创建一个新的 OkHttpClient 实例
        SSLSocketFactory sslSocketFactory = AppUtils.createSocketFactory();
        X509TrustManager x509TrustManager = (X509TrustManager) AppUtils.createTrustManagers()[0];
        HostnameVerifier hostnameVerifier = new PlatformHostnameVerifier();
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .hostnameVerifier(hostnameVerifier)
                .build();
        // 创建一个新的 RequestBody 实例，包含上传表单的内容和文本
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("platform", "android");
        // The part's file name goes through DocumentPathResolver.encodeFileName, and its content
        // type is NanoHTTPD's guess from the path's extension.
        multipartBuilder.addFormDataPart("file", DocumentPathResolver.encodeFileName(file.getName()), RequestBody.create(file, MediaType.parse(fi.iki.elonen.NanoHTTPD.getMimeTypeForFile(filePath))));
        RequestBody requestBody = multipartBuilder.build();
        // ProgressRequestBody wraps the form so listener.onProgress is fed while it is written.
        // The request URL then gets "&am=1" in server admin mode and "&am=0" otherwise, so url
        // must already carry a query string.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, listener);
        // 创建一个新的 OkHttp Request 实例，包含上传表单的内容和文本
        Request request = new Request.Builder().url(new StringBuilder().append(url).append(AppPreferences.isServerAdminMode() ? "&am=1" : "&am=0").toString())
                .post(progressRequestBody)
                .build();
        // Mode 1 takes UploadResultHandler's default branch, where only arg1 200 is success;
        // UploadCallback fills in that Message.
        UploadResultHandler handler = new UploadResultHandler(Looper.getMainLooper(), listener, 1);
        // 发起一个异步请求，并获取服务器响应
        client.newCall(request).enqueue(new UploadCallback(handler));
    }
    /**
     * Adds songs to a list through api/slop: builds the URL from base, token and the admin flag,
     * then POSTs SongListOperate("add", list, songs) as JSON via postJson.
     */
    public static void addSongs(String base, String token, String list, ArrayList songs, Handler handler) {
        StringBuilder url = new StringBuilder();
        // A slash is added only when base lacks one, so "srv" and "srv/" both become
        // "srv/api/slop?token=...".
        url.append(base).append(base.endsWith("/") ? "" : "/");
        url.append("api/slop?token=").append(token).append(AppPreferences.isServerAdminMode() ? "&am=1" : "&am=0");
        postJson(url.toString(), new Gson().toJson(new API.SongListOperate("add", list, songs)), handler);
    }
    /**
     * Blocking lookup of a series name by id; throws RuntimeException when the reply's code is not
     * 0 or when data.meta.name is missing.
     */
    public static String fetchBiliSeriesName(long sid) {
        // Every "${sid}" in the bApiSeries template is replaced with the decimal id, and the
        // stored cookie is sent in the Cookie header.
        String url = AppPreferences.getServerConfig().bApiSeries.replace("${sid}", String.valueOf(sid));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", AppPreferences.getBiliCookie());
        String data = NetworkUtils.getSync(url, headers);
        Log.d("ServerUtils", "getBiliSeriesName: " + data);

        // The body must be a JSON object with an integer code, where 0 means success.
        JsonObject response = JsonParser.parseString(data).getAsJsonObject();
        if (response.get("code").getAsInt() != 0)
        {
            throw new RuntimeException("连接API成功但返回错误" + response.get("code").getAsInt());
        }

        String upName;
        try {
            upName = response.get("data").getAsJsonObject().get("meta").getAsJsonObject().get("name").getAsString();
        } catch (Exception e)
        {
            throw new RuntimeException("Error requesting seriesName: " + sid, e);
        }
        Log.d("ServerUtils", "getBiliSeriesName: " + upName);
        return upName;
    }
    /**
     * Same as fetchBiliSeriesName, but fills "${mid}" in the bApiUser template and reads
     * data.card.name.
     */
    public static String fetchBiliUpName(long mid) {
        String url = AppPreferences.getServerConfig().bApiUser.replace("${mid}", String.valueOf(mid));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", AppPreferences.getBiliCookie());
        String data = NetworkUtils.getSync(url, headers);
        Log.d("ServerUtils", "getBiliUpName: " + data);
        JsonObject response = JsonParser.parseString(data).getAsJsonObject();
        if (response.get("code").getAsInt() != 0)
        {
            throw new RuntimeException("连接API成功但返回错误" + response.get("code").getAsInt());
        }
        String upName;
        try {
            upName = response.get("data").getAsJsonObject().get("card").getAsJsonObject().get("name").getAsString();
        } catch (Exception e)
        {
            throw new RuntimeException("Error requesting upName: " + mid, e);
        }
        Log.d("ServerUtils", "getBiliUpName: " + upName);
        return upName;
    }
    /**
     * Asks the server for login QR data at api/loginQR with key and secret appended as given; the
     * reply reaches handler through getAsync with no extra headers.
     */
    public static void requestLoginQr(String url, String key, String secret, MainThreadHandler handler) {
        StringBuilder newUrl = new StringBuilder();
        newUrl.append(url).append(url.endsWith("/") ? "" : "/").append("api/loginQR?key=").append(key).append("&secret=").append(secret);
        // The current time in milliseconds makes each request URL different.
        newUrl.append("&ts=").append(System.currentTimeMillis());
        getAsync(newUrl.toString(), null, handler);
    }
    /**
     * Uploads a file with HTTP PUT and Basic authorization, reporting progress and the result to
     * listener in the same way as uploadFile.
     */
    public static void putFile(String url, String token, String filePath, UploadProgressListener listener) {
        File file = new File(filePath);
        // 创建一个新的 OkHttpClient 实例
        SSLSocketFactory sslSocketFactory = AppUtils.createSocketFactory();
        X509TrustManager x509TrustManager = (X509TrustManager) AppUtils.createTrustManagers()[0];
        HostnameVerifier hostnameVerifier = new PlatformHostnameVerifier();
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .hostnameVerifier(hostnameVerifier)
                .build();
        // A WebDAV PUT stores the request body as the file, so the body is the file itself (a
        // multipart form would end up inside the stored file).
        RequestBody requestBody = RequestBody.create(file, MediaType.parse(fi.iki.elonen.NanoHTTPD.getMimeTypeForFile(filePath)));
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, listener);
        Request.Builder requestBuilder = new Request.Builder().url(url).put(progressRequestBody);
        // CR and LF are removed because OkHttp rejects header values that contain them, e.g. a
        // token ending in a newline.
        requestBuilder.addHeader("Authorization", "Basic " + token.replaceAll("\r|\n", ""));
        Request request = requestBuilder.build();
        // Mode 0 counts 200, 201 and 204 as success; the reply is delivered by ServerCallback tag
        // 2 rather than by UploadCallback.
        UploadResultHandler handler = new UploadResultHandler(Looper.getMainLooper(), listener, 0);
        // 发起一个异步请求，并获取服务器响应
        client.newCall(request).enqueue(new ServerCallback(2, handler));
    }
}
