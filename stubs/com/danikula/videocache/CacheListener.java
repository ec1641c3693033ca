/*
 * Stand-in for AndroidVideoCache's CacheListener (com.danikula:videocache, not served by any
 * registry): told, on the main thread, how much of a source is cached.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
