/*
 * Starts three background GET requests for the server config, the newest version and the news.
 * Each can first show a LoadingDialog, then creates its result handler on the main looper and
 * enqueues an UpdaterCallback with its own tag. All state lives in static fields, and each call
 * replaces the matching handler and dialog. checkUpdate and loadNews read their URLs from
 * AppPreferences.getServerConfig() at call time.
 */
package com.valrerel.musicplayer.utils;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;

import app.util.AppUtils;
import loading.LoadingDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asks the update host for the server config, the newest version and the news board, each shown
 * by its handler; the change log opens in a browser or the app's web view.
 */
public abstract class UpdateChecker {
    public static boolean greyMode;
    public static Data.ServerConfig serverConfig;
    public static Data.UpdateInfo updateInfo;
    public static Data.News news;
    /**
     * Each handler field is overwritten by its loader on every call, so only the latest request's
     * handler is kept.
     */
    public static UpdateInfoHandler updateHandler;
    public static NewsHandler newsHandler;
    public static ServerConfigHandler serverConfigHandler;
    /**
     * Set only when the matching loader is called with loading true; otherwise the previous value
     * stays.
     */
    public static LoadingDialog serverConfigDialog;
    public static LoadingDialog updateDialog;
    public static LoadingDialog newsDialog;
    /**
     * With loading true a dialog is shown first; the handler is always created, and then either a
     * locally built config is posted to it or the config is fetched.
     */
    public static void loadServerConfig(Context context, boolean loading, ConfigCallback callback) {
        if (loading) {
            serverConfigDialog = DialogUtils.createLoadingDialog(context,
                    AppUtils.getResourceStringOrDefault(R.string.loadingServerConfig),
                    AppUtils.getResourceStringOrDefault(R.string.loading_success),
                    AppUtils.getResourceStringOrDefault(R.string.loading_fail));
            serverConfigDialog.show();
        }
        serverConfigHandler = new ServerConfigHandler(Looper.getMainLooper(), context, loading, callback);
        // 调试配置地址为 default 时直接使用本地生成的配置
        if (UserSession.loggedIn && UserSession.userData.level <= 1
                && AppPreferences.prefs.getBoolean("debugConfig", false)
                && AppPreferences.prefs.getString("debugConfigUrl", "").equals("default")) {
            // Debug shortcut for a logged-in user of level 1 or lower with debugConfig on and
            // debugConfigUrl equal to "default": the handler gets arg1 200 with the JSON of a
            // fresh config that has loadOnlineFlag and enabled set, and no request is made.
            Data.ServerConfig sc = new Data.ServerConfig();
            sc.loadOnlineFlag = true;
            sc.enabled = true;
            Message msg = Message.obtain();
            msg.arg1 = 200;
            msg.obj = new Gson().toJson(sc);
            serverConfigHandler.sendMessage(msg);
            return;
        }
        // The same user and debugConfig checks without the "default" value make debugConfigUrl the
        // address; everyone else gets the fixed policy address.
        String url_policy = UserSession.loggedIn && UserSession.userData.level <= 1
            && AppPreferences.prefs.getBoolean("debugConfig", false) ? AppPreferences.prefs.getString("debugConfigUrl", "") : "https://updates.example/MusicPlayer/policy/serverconfig_mpv.json";
        // A plain OkHttpClient, without the socket factory and hostname verifier that NetworkUtils
        // sets up.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url_policy)
                .get()
                .build();
        client.newCall(request).enqueue(new UpdaterCallback(2));
    }
    /**
     * Same pattern as loadServerConfig for the version check, using updateHandler and tag 0.
     */
    public static void checkUpdate(Context context, boolean loading, ConfigCallback callback) {
        if (loading) {
            updateDialog = DialogUtils.createLoadingDialog(context,
                    AppUtils.getResourceStringOrDefault(R.string.loadingUpdate),
                    AppUtils.getResourceStringOrDefault(R.string.loading_success),
                    AppUtils.getResourceStringOrDefault(R.string.loading_fail));
            updateDialog.show();
        }
        updateHandler = new UpdateInfoHandler(Looper.getMainLooper(), context, loading, callback);
        // 不论稳定还是测试版都要请求一下获取最新版本
        OkHttpClient client = new OkHttpClient();
        // The beta address is used only when the server config allows beta and the updateChannel
        // preference is "1"; otherwise the stable updateChanel address is used.
        Request request = new Request.Builder()
                .url(AppPreferences.getServerConfig().beta && AppPreferences.prefs.getString("updateChannel", "0").equals("1") ? AppPreferences.getServerConfig().updateChanelBeta : AppPreferences.getServerConfig().updateChanel)
                .get()
                .build();
        client.newCall(request).enqueue(new UpdaterCallback(0));
    }
    /**
     * Like the others but without a ConfigCallback; the address is the server config's newsUrl and
     * the tag is 1.
     */
    public static void loadNews(Context context, boolean loading) {
        if (loading) {
            newsDialog = DialogUtils.createLoadingDialog(context,
                    AppUtils.getResourceStringOrDefault(R.string.loadingNews),
                    AppUtils.getResourceStringOrDefault(R.string.loading_success),
                    AppUtils.getResourceStringOrDefault(R.string.loading_fail));
            newsDialog.show();
        }
        newsHandler = new NewsHandler(Looper.getMainLooper(), context, loading);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppPreferences.getServerConfig().newsUrl)
                .get()
                .build();
        client.newCall(request).enqueue(new UpdaterCallback(1));
    }
    /**
     * The change log (ServerConfig.changeLog), in the app's web view when inApp.
     */
    public static void showChangeLog(Context context, boolean inApp) {
        DialogUtils.openUrl(context, AppPreferences.getServerConfig().changeLog, inApp);
    }
}
