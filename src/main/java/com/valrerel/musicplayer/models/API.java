package com.valrerel.musicplayer.models;

import java.util.ArrayList;

/**
 * JSON shapes of the own music server's replies and requests; field names are the JSON keys.
 */
public class API {

    /**
     * One entry of api/mysonglist.
     */
    public static class Playlist {
        public String list_id;
        public String name;
        public String author;
        public String summary;
        /**
         * Gson leaves a missing int key at 0.
         */
        public int count;
    }

    /**
     * The server info reply. level -1 is an unknown user, 0 an admin and 1 a user; neteaseApi is
     * "null" when the server has none; ma is the lowest app version the server accepts.
     */
    public static class ServerInfo {
        public int level;
        public String url;
        public String neteaseApi;
        public String sid;
        public int vc;
        public String msg;
        public String version;
        public String buildTime;
        public int ma;
    }

    /**
     * The common reply {code, msg, data}; Gson reads a number in data as a Double.
     */
    public static class MyResponse {
        /**
         * A reply without a code key reads as 0.
         */
        public int code;
        public String msg;
        /**
         * data holds whatever JSON shape came back: a map, a list, a string, or a Double for any
         * number.
         */
        public Object data;
    }

    /**
     * The body of api/slop: an operation on a server list and the songs it applies to.
     */
    public static class SongListOperate {
        public String op;
        public String list;
        /**
         * songs is a raw list, and Gson writes each element as it finds it.
         */
        public ArrayList songs;

        /**
         * The songs list is kept by reference, not copied.
         */
        public SongListOperate(String op, String list, ArrayList songs) {
            this.op = op;
            this.list = list;
            this.songs = songs;
        }
    }
}
