package com.valrerel.musicplayer.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * File names as they are sent in upload requests.
 */
public final class DocumentPathResolver {

    /**
     * The file name URL-encoded as UTF-8, so that names in any language reach the server unchanged
     * in the multipart header.
     */
    public static String encodeFileName(String fileName) {
        // URLEncoder turns a space into "+", not "%20". UTF-8 is always supported, so the raw-name
        // fallback below should not run.
        try {
            return URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return fileName;
        }
    }
}
