/*
 * Stand-in for AndroidVideoCache's CacheListener (com.danikula:videocache, not served by any
 * registry), under the name the app's code uses: told, on the main thread, how much of a source is
 * cached.
 */
package common;

import java.io.File;

public interface CacheProgressCallback {
    void onCacheProgress(File cacheFile, String url, int percentsAvailable);
}
