/*
 * Stand-in for AndroidVideoCache's FileNameGenerator (com.danikula:videocache, not served by any
 * registry), under the short name the app's code uses: it names the cache file of a source URL.
 */
package s;

public interface c_2 {
    String a(String url);
}
