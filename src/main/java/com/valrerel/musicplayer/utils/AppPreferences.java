/*
 * Keeps the app's settings and stored lists in one shared-preferences file, reached through static
 * getters and setters. init has to run first: it sets prefs and prefsEditor, which nearly every
 * method here uses. Lists and objects are stored as JSON strings with Gson, and each read falls
 * back to a default when its key is absent. Every setter calls apply at once, so the in-memory
 * value changes right away and the disk write happens in the background.
 */
package com.valrerel.musicplayer.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.DeptModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public abstract class AppPreferences {
    /**
     * Null until init or update sets it.
     */
    public static SharedPreferences prefs;
    /**
     * Shared by every write in this class and by UploadTaskManager, which puts its task lists
     * through it.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static Context appContext;
    /**
     * Set at the end of init, so the file move, list migration and timing reset run at most once
     * per process.
     */
    public static boolean initialized;
    public static boolean themeEnabled = true;

    /**
     * Index 0 reads the paused list, 1 the uploading list and 2 the completed list. Any other
     * index parses "[]", which gives an empty list. Each call parses a new list from JSON.
     */
    public static List getTaskList(int i) {
        String str = "[]";
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    str = prefs.getString("completedTaskList", "[]");
                }
            } else {
                str = prefs.getString("uploadTaskList", "[]");
            }
        } else {
            str = prefs.getString("pausedTaskList", "[]");
        }
        Gson gson = new Gson();
        return (List) gson.fromJson(str, Data.listType);
    }

    /**
     * The first call creates a random UUID and stores it, so later calls return the same id. The
     * text "null" marks "not stored yet".
     */
    public static String getUuid() {
        String string = prefs.getString("uuid", "null");
        if (string.equals("null")) {
            string = UUID.randomUUID().toString();
            prefsEditor.putString("uuid", string).apply();
        }
        return string;
    }

    /**
     * Returns the four WebDAV settings under the keys url, user, pass and dir. Any that are
     * missing come back as empty strings.
     */
    public static HashMap getWebdavConfig() {
        HashMap hashMap = new HashMap();
        hashMap.put("url", AppPreferences.prefs.getString("webdavUrl", ""));
        hashMap.put("user", AppPreferences.prefs.getString("webdavUser", ""));
        hashMap.put("pass", AppPreferences.prefs.getString("webdavPass", ""));
        hashMap.put("dir", AppPreferences.prefs.getString("webdavSubDir", ""));
        return hashMap;
    }

    public static void init(Application application) {
        if (!initialized) {
            appContext = application.getApplicationContext();
            // Move the default preferences file over to the app's own preferences file name
            if (FileUtils.isFileExists(PathUtils.getInternalAppSpPath() + "/" + application.getPackageName() + "_preferences.xml")) {
                File file = FileUtils.getFileByPath(PathUtils.getInternalAppSpPath() + "/" + application.getPackageName() + "_preferences.xml");
                if (file != null && file.exists() && !StringUtils.isSpace("BrownMusic.xml") && !"BrownMusic.xml".equals(file.getName())) {
                    File file2 = new File(file.getParent() + File.separator + "BrownMusic.xml");
                    // The rename is skipped when the target already exists, so an existing app
                    // file keeps its data.
                    if (!file2.exists()) {
                        file.renameTo(file2);
                    }
                }
            }
            // The file is opened only after the move, so a renamed default file's contents become
            // these preferences.
            prefs = appContext.getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // Called only for its side effect: it stores the first-run time if none is stored yet.
            getInstallMillis();
            // Convert song lists stored by older versions into the current format
            if (prefs.getInt("versionCode", -1) <= 230) {
                Gson gson = new Gson();
                // Old lists are read from allSonglistList and the converted ones are written to
                // allSonglistList2. The old key is left unchanged.
                List oldLists = (List) gson.fromJson(prefs.getString("allSonglistList", "[]"), new TypeToken<List<DeptModel.SongList>>() {}.getType());
                // A null parse result becomes an empty list, so the size check below then skips
                // the conversion.
                if (oldLists == null || oldLists.size() == 0) {
                    oldLists = new ArrayList();
                }
                if (oldLists.size() != 0) {
                    List arrayList = new ArrayList();
                    Iterator it = oldLists.iterator();
                    while (it.hasNext()) {
                        DeptModel.SongList oldList = (DeptModel.SongList) it.next();
                        // Copies the old entry's fields n, s, k, u and c, in that order.
                        arrayList.add(new Data.SongList(oldList.n, oldList.s, oldList.k, oldList.u, oldList.c));
                    }
                    // Replaces whatever is stored under allSonglistList2 with only the converted
                    // lists.
                    saveSongListList(arrayList);
                }
            }
            prefsEditor.putInt("timing", 0).apply();
            initialized = true;
        }
    }

    /**
     * Picks the limit for the letter B, N or Q; any other letter returns false. A limit of -1 lets
     * everyone through. Otherwise the user must be logged in with a level at or below the limit.
     * For example, with nApiLevel 1, a logged-in user at level 1 passes 'N' and one at level 2
     * fails.
     */
    public static boolean isApiLevelOk(char c) {
        if (c != 'B') {
            if (c != 'N') {
                return c == 'Q' && (getServerConfig().qApiLevel == -1 || (UserSession.loggedIn && UserSession.userData.level <= getServerConfig().qApiLevel));
            }
            return getServerConfig().nApiLevel == -1 || (UserSession.loggedIn && UserSession.userData.level <= getServerConfig().nApiLevel);
        }
        return getServerConfig().bApiLevel == -1 || (UserSession.loggedIn && UserSession.userData.level <= getServerConfig().bApiLevel);
    }

    /**
     * True only when the name is not "webdav", not empty and not the current user's name. A null
     * name throws NullPointerException.
     */
    public static boolean isForeignUser(String str) {
        Objects.requireNonNull(str);
        return !str.equals("webdav") && !str.equals("") && !str.equals(UserSession.userData.userName);
    }

    /**
     * Overwrites the whole set of song lists under the key that getSongListList reads.
     */
    public static void saveSongListList(List list) {
        Gson gson = new Gson();
        prefsEditor.putString("allSonglistList2", gson.toJson(list, Data.songListListType)).apply();
    }

    /**
     * Takes the preferences handle and the editor again from the application context (the same
     * "BrownMusic" file that init opened).
     */
    public static void update() {
        prefs = appContext.getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static void setShowLyric(boolean show) {
        prefsEditor.putBoolean("isShowLyric", show).apply();
    }

    public static void setLastNewsId(int i) {
        prefsEditor.putInt("lastNewsId", i).apply();
    }

    public static void removeSongList(String str) {
        prefsEditor.remove("SONGLIST_" + str).apply();
    }

    /**
     * Each list has its own key, made of SONGLIST_ plus the name. getSongList and removeSongList
     * build the key the same way.
     */
    public static void saveSongList(String str, List list) {
        Gson gson = new Gson();
        prefsEditor.putString("SONGLIST_" + str, gson.toJson(list, Data.songListType)).apply();
    }

    public static void saveUserData(Data.UserData userData) {
        prefsEditor.putString("user", new Gson().toJson(userData, Data.UserData.class)).apply();
    }

    public static void saveAudioFxData(Data.AudioFxData audioFxData) {
        prefsEditor.putString("audioFxData", new Gson().toJson(audioFxData)).apply();
    }

    public static void updateLastRestoreTime() {
        prefsEditor.putLong("lastRestoreTime", System.currentTimeMillis()).apply();
    }

    public static void saveServerSettings(Data.ServerSettings serverSettings) {
        prefsEditor.putString("ServerSettings", new Gson().toJson(serverSettings)).apply();
    }

    /**
     * Never returns null: both a null parse and an empty list give a new ArrayList.
     */
    public static List getSongListList() {
        Gson gson = new Gson();
        List list = (List) gson.fromJson(prefs.getString("allSonglistList2", "[]"), Data.songListListType);
        return list == null || list.size() == 0 ? new ArrayList() : list;
    }

    /**
     * When nothing is stored, the "{}" default parses to a new object rather than null.
     */
    public static Data.AudioFxData getAudioFxData() {
        return (Data.AudioFxData) new Gson().fromJson(prefs.getString("audioFxData", "{}"), Data.AudioFxData.class);
    }

    /**
     * Returns 0.9 when useOpenslEs is on, which is the default, and 0.6 when it is off.
     */
    public static float getOpenSlEsGain() {
        return AppPreferences.prefs.getBoolean("useOpenslEs", true) ? 0.9f : 0.6f;
    }

    public static String getBiliCookie() {
        return AppPreferences.prefs.getString("biliCookie", "");
    }

    /**
     * Makes sure the folder exists before returning its path. "default" means the app's external
     * data folder; in both cases "/BMPlayerCache" is added.
     */
    public static String getCacheFolder() {
        String string = AppPreferences.prefs.getString("cacheFolder", "default");
        if (string.equals("default")) {
            FileUtils.createOrExistsDir(PathUtils.getExternalAppDataPath() + "/BMPlayerCache");
            return PathUtils.getExternalAppDataPath() + "/BMPlayerCache";
        }
        FileUtils.createOrExistsDir(string + "/BMPlayerCache");
        return string + "/BMPlayerCache";
    }

    public static String getCustomUserName() {
        return AppPreferences.prefs.getString("customUserName", "null");
    }

    /**
     * Checks the hash first and then equals. Stored "0" maps to -1, "1" to 2 and "2" to 1, and any
     * other value also gives -1. For example, "1" has hash 49, matches, sets c to 1 and returns 2.
     */
    public static int getDarkModeType() {
        String string = AppPreferences.prefs.getString("darkModeType", "0");
        char c = '\uffff';
        switch (string.hashCode()) {
            case 48:
                if (string.equals("0")) {
                    c = 0;
                    break;
                }
                break;
            case 49:
                if (string.equals("1")) {
                    c = 1;
                    break;
                }
                break;
            case 50:
                if (string.equals("2")) {
                    c = 2;
                    break;
                }
                break;
        }
        if (c == 0) {
            return -1;
        }
        if (c == 1) {
            return 2;
        }
        if (c != 2) {
            return -1;
        }
        return 1;
    }

    /**
     * -1 means "not stored". The first call stores the current time, and later calls return that
     * stored time.
     */
    public static long getInstallMillis() {
        long millis = AppPreferences.prefs.getLong("installMillis", -1);
        if (millis != -1) {
            return millis;
        }
        long currentTimeMillis = System.currentTimeMillis();
        prefsEditor.putLong("installMillis", currentTimeMillis).apply();
        return currentTimeMillis;
    }

    /**
     * Whether a cover fetched from the network is kept in the image cache.
     */
    public static boolean getAutoCacheEnabled() {
        return AppPreferences.prefs.getBoolean("autoCache", true);
    }

    public static boolean isAudioVisual() {
        return AppPreferences.prefs.getBoolean("audioVisual", false);
    }

    public static boolean isShowLyric() {
        return AppPreferences.prefs.getBoolean("isShowLyric", false);
    }

    public static boolean isDeskLyricLock() {
        return AppPreferences.prefs.getBoolean("deskLyricLock", false);
    }

    /**
     * The result is inverted: it is true when useBulletLyric is off, which is the default.
     */
    public static boolean isBulletLyricDisabled() {
        return !AppPreferences.prefs.getBoolean("useBulletLyric", false);
    }

    public static boolean isOfflineMode() {
        return AppPreferences.prefs.getBoolean("isOfflineMode", false);
    }

    public static boolean isServerAdminMode() {
        return AppPreferences.prefs.getBoolean("isServerAdminMode", false);
    }

    /**
     * The value is stored as a string. Text that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    public static int getSingleLineStyle() {
        return Integer.parseInt(AppPreferences.prefs.getString("useSingleLineStyleV2", "0"));
    }

    public static int getLastVersionCode() {
        return AppPreferences.prefs.getInt("lastVersionCode", 0);
    }

    /**
     * Passing 2 reads the _land key and any other value reads the plain key. The three getters
     * below follow the same rule, each with its own default.
     */
    public static int getLyricMarginTop(int i) {
        return AppPreferences.prefs.getInt(i == 2 ? "lyricMarginTop_land" : "lyricMarginTop", 10);
    }

    public static int getLyricMaxWidth(int i) {
        return AppPreferences.prefs.getInt(i == 2 ? "lyricMaxWidth_land" : "lyricMaxWidth", 100);
    }

    public static int getLyricOffsetFirst(int i) {
        return AppPreferences.prefs.getInt(i == 2 ? "lyricOffsetFirst_land" : "lyricOffsetFirst", 50);
    }

    public static int getLyricOffsetSecond(int i) {
        return AppPreferences.prefs.getInt(i == 2 ? "lyricOffsetSecond_land" : "lyricOffsetSecond", 50);
    }

    public static boolean isLyricTranslateEnabled() {
        return AppPreferences.prefs.getBoolean("lyricTranslatePolicy", true);
    }

    public static int getPlaySpeed() {
        return AppPreferences.prefs.getInt("playSpeed", 10);
    }

    /**
     * An empty or absent entry gives a new default ServerConfig. Otherwise the JSON is parsed
     * again on each call.
     */
    public static Data.ServerConfig getServerConfig() {
        String string = AppPreferences.prefs.getString("ServerConfig", "");
        if (string.equals("")) {
            return new Data.ServerConfig();
        }
        return (Data.ServerConfig) new Gson().fromJson(string, Data.ServerConfig.class);
    }

    /**
     * Gson returns null for the empty default, so an absent entry gives a ServerSettings built
     * from the fixed values below.
     */
    public static Data.ServerSettings getServerSettings() {
        Data.ServerSettings serverSettings = (Data.ServerSettings) new Gson().fromJson(AppPreferences.prefs.getString("ServerSettings", ""), Data.ServerSettings.class);
        return serverSettings == null ? new Data.ServerSettings("", "", "null", 100, "", "", "", "") : serverSettings;
    }

    /**
     * An absent key parses "" to null, which becomes a new empty list. A stored list is returned
     * as parsed.
     */
    public static List getSongList(String str) {
        Gson gson = new Gson();
        List list = (List) gson.fromJson(AppPreferences.prefs.getString("SONGLIST_" + str, ""), Data.songListType);
        if (list != null) {
            return list;
        }
        return new ArrayList();
    }
}
