/*
 * Stand-in for sardine-android's model classes Multistatus, Response, Propstat and Prop (not served
 * by any registry): a WebDAV 207 multistatus reply as xml.XmlMapper reads it. Each response keeps
 * its href, whether its resourcetype is a collection, and the text of its other properties by
 * local name (getcontentlength, getlastmodified, ...) from the propstats whose status is 200.
 */
package com.thegrizzlylabs.sardineandroid.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Multistatus {
    private final List<Response> response = new ArrayList<>();

    public List<Response> getResponse() {
        return response;
    }

    public static class Response {
        public String href;
        public boolean collection;
        public final Map<String, String> props = new HashMap<>();
    }
}
