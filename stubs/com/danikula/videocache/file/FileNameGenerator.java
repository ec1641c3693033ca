/*
 * Stand-in for AndroidVideoCache's FileNameGenerator (com.danikula:videocache, not served by any
 * registry): it names the cache file of a source URL. The app's code calls its method a.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String a(String url);
}
