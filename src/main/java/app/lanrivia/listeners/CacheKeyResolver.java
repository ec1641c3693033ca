/*
 * Maps a stream URI to a cache file name for the caching proxy, chosen by pattern. HTTP URLs with
 * user:password lose them and are hashed. URLs on the configured server are keyed by session and
 * song id when a 32-character token and a session id are stored. Two prefixed id forms stay
 * readable, and anything else is hashed.
 */
package app.lanrivia.listeners;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

public final class CacheKeyResolver implements FileNameGenerator {

    @Override
    public final String a(String uri) {
        String cacheKey = "";

        // 缓存
        if (uri.matches("^(https?)://.+:.+@[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            // 去除缓存路径认证信息
            uri = uri.replaceAll("//.+:.+@", "//");
            cacheKey = ProxyCacheUtils.computeMD5(uri) + ".mp3";
        } else if (uri.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            Data.ServerSettings da = AppPreferences.getServerSettings();
            // 检测属于已知的同种服务器
            if (da.token.length() == 32 && !(da.sid == null
                    || da.sid.equals("")) && (uri.startsWith(da.serverUrl) || uri.startsWith(da.url))) {
                String id = MediaFileUtils.getSongId(uri);
                // When the song id is -1 or -2 the key is the URI without its query. Otherwise
                // session abc and song 42 give abc_42, so different URLs for one song share a
                // file.
                if (id.equals("-1") || id.equals("-2")) {
                    cacheKey = uri.split("\\?")[0];
                } else {
                    cacheKey = da.sid + "_" + MediaFileUtils.getSongId(uri);
                }
                cacheKey = ProxyCacheUtils.computeMD5(cacheKey) + ".mp3";
            } else {
                cacheKey = ProxyCacheUtils.computeMD5(uri) + ".mp3";
            }
        } else if (uri.matches("^NETEASE:[0-9]+")) {
            cacheKey = uri.replace(":", "_");
        } else if (uri.matches("^BV[a-zA-Z0-9]+:http.*")
                || uri.matches("^BV[a-zA-Z0-9]+")) {
            cacheKey = uri.split(":")[0];
        } else {
            cacheKey = ProxyCacheUtils.computeMD5(uri);
        }
        return cacheKey;
    }
}
