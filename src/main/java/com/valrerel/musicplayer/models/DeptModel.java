/*
 * Stores a compact playlist record in one-letter fields that the constructors fill from name,
 * summary, url, kind and count values. Only the first four kind constants are accepted.
 */
package com.valrerel.musicplayer.models;

public class DeptModel {
    public static class SongList {
        public static final int NORMAL = 0;
        public static final int FOLDER = 1;
        public static final int ONLINE = 2;
        public static final int SERVER = 3;
        public String n, s, u;
        public int k = 0; // one of the kind constants above, 0..3
        public int c;

        /**
         * A kind outside 0..3 becomes NORMAL, so 5 gives 0. The larger kinds from Data.SongList
         * therefore cannot be kept here.
         */
        public SongList(String Name, String Summary, int Kind, String Url, int Count) {
            n = Name;
            s = Summary;
            c = Count;
            if (Kind < 0 || Kind > 3) {
                k = 0;
            } else {
                k = Kind;
            }
            u = Url;
        }

        public SongList(SongList list) {
            n = list.n;
            s = list.s;
            c = list.c;
            u = list.u;
            k = list.k;
        }

        /**
         * The strings start empty rather than null, and k keeps its initial value of 0.
         */
        public SongList() {
            n = "";
            s = "";
            u = "";
            c = 0;
        }
    }
}
