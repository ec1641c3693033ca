/*
 * Plain field-only types that mirror JSON response shapes, grouped under one outer class per
 * response kind: subtitle lookup, subtitle document, series and collection listings, user card,
 * video detail, favorite-folder list and folder contents. Most groups have a Root holding an int
 * code, a message string and a data object, and data leads down through nested types to the useful
 * values, such as subtitle entries, archive lists and media items. No type declares methods or
 * constructors, so a reflective mapper fills the public fields by matching JSON keys to field
 * names, and renaming any field stops it from matching its key. Fields marked transient are left
 * at their Java default by any mapper that honors that modifier.
 */
package com.valrerel.musicplayer.models;

import java.util.List;

/**
 * Every nested type here is a non-static inner class, so creating one directly in Java needs an
 * enclosing instance of its outer class; nothing in this file creates instances itself.
 */
public class BiliApi {

    /**
     * Types for the subtitle lookup response; the subtitle tracks are reached as
     * Root.data.subtitle.subtitles, each entry carrying a subtitle_url string.
     */
    public class SubtitleUrl {

        public class Root {
            /**
             * ttl is transient here, while the Root types of the other groups declare it as a
             * plain int.
             */
            public transient int ttl;
            public int code;
            public String message;
            public Data data;
        }

        /**
         * Only name, permission and subtitle lack the transient modifier, so a mapper that honors
         * the modifier fills just those three; the remaining fields keep the shape complete, and
         * the nested types they point to are not reached through this Data.
         */
        public class Data {
            public transient String bvid;
            public transient long cid;
            public transient String login_mid_hash;
            public transient int answer_status;
            public String name;
            public transient boolean allow_bp;
            public String permission;
            public transient boolean no_share;
            public transient Ip_info ip_info;
            public transient long login_mid;
            public transient boolean is_upower_play;
            public transient String role;
            public transient boolean is_ugc_pay_preview;
            public transient long last_play_cid;
            public transient Fawkes fawkes;
            public transient Level_info level_info;
            public transient List<String> guide_attention;
            public transient long aid;
            public transient Show_switch show_switch;
            public transient boolean is_upower_exclusive;
            public transient int block_time;
            public transient boolean is_owner;
            public transient Vip vip;
            public transient boolean disable_show_up_info;
            public transient int online_count;
            public transient Options options;
            public transient long last_play_time;
            public transient boolean has_next;
            /**
             * The only populated path to subtitle tracks; it stays null when the response has no
             * subtitle key, so readers must check it before going deeper.
             */
            public Subtitle subtitle;
            public transient BgmInfo bgm_info;
            public transient long now_time;
            public transient List<String> view_points;
            public transient Elec_high_level elec_high_level;
            public transient boolean toast_block;
            public transient int max_limit;
            public transient Player_icon player_icon;
            public transient Online_switch online_switch;
            public transient String preview_toast;
            public transient List<String> operation_card;
            public transient boolean need_login_subtitle;
            public transient List<String> jump_card;
            public transient int page_no;
        }

        /**
         * Reached only through the transient ip_info field of Data, so it stays unfilled when this
         * Data is mapped.
         */
        public class Ip_info {
            public String city;
            public String country;
            public String ip;
            public String province;
            public long zone_id;
            public String zone_ip;
        }

        public class Fawkes {
            public int ff_version;
            public int config_version;
        }

        public class Show_switch {
            public boolean long_progress;
        }

        public class Level_info {
            public int current_exp;
            public int current_level;
            public int next_exp;
            public int current_min;
            /**
             * level_up is transient even though Level_info itself is reached only through a
             * transient field.
             */
            public transient int level_up;
        }

        public class Vip {
            public Avatar_icon avatar_icon;
            public int avatar_subscript;
            public String avatar_subscript_url;
            public long due_date;
            public Label label;
            public String nickname_color;
            public int role;
            public int status;
            public int theme_type;
            public int tv_due_date;
            public int tv_vip_pay_type;
            public int tv_vip_status;
            public int type;
            public int vip_pay_type;
        }

        public class Label {
            public String bg_color;
            public int bg_style;
            public String border_color;
            public String img_label_uri_hans;
            public String img_label_uri_hans_static;
            public String img_label_uri_hant;
            public String img_label_uri_hant_static;
            public String label_theme;
            public String path;
            public String text;
            public String text_color;
            public boolean use_img_label;
        }

        /**
         * Declares no fields, so the contents of the matching JSON object have nowhere to be
         * stored; at most an empty instance stands for it.
         */
        public class Icon_resource {
        }

        public class Avatar_icon {
            public Icon_resource icon_resource;
            public int icon_type;
        }

        public class Options {
            public boolean is_360;
            public boolean without_vip;
        }

        /**
         * lan and lan_doc describe one language at this level, while each entry in subtitles
         * carries its own lan and lan_doc.
         */
        public class Subtitle {
            public boolean allow_submit;
            public String lan;
            public String lan_doc;
            /**
             * If the key is absent this stays null rather than becoming an empty list, so
             * iterating it needs a null check first.
             */
            public List<Subtitles> subtitles;
        }

        public class Subtitles {
            public int ai_status;
            public int ai_type;
            public long id;
            public String id_str;
            public boolean is_lock;
            public String lan;
            public String lan_doc;
            /**
             * Kept as a raw string; nothing here parses or checks it as an address.
             */
            public String subtitle_url;
            public int type;
        }

        public class BgmInfo {
            private String jump_url;
            private String music_id;
            private String music_title;
        }

        public class Elec_high_level {
            public String intro;
            public String level_str;
            public int privilege_type;
            public String title;
        }

        public class Player_icon {
            public long ctime;
        }

        /**
         * Every switch here is a String, not a boolean, so each flag value arrives as text and
         * must be compared as text.
         */
        public class Online_switch {
            public String enable_gray_dash_playback;
            public String new_broadcast;
            public String realtime_dm;
            public String subtitle_submit_switch;
        }
    }

    /**
     * Types for a subtitle document; of Root's fields only body is non-transient, so styling
     * values such as font_size and font_color stay at their defaults.
     */
    public class Subtitle {

        public class Root {
            public transient double background_alpha;
            public transient String background_color;
            /**
             * Entries keep the order of the JSON array; nothing here sorts them by time or checks
             * for overlapping spans.
             */
            public List<Body> body;
            public transient double font_size;
            public transient String font_color;
            public transient String lang;
            public transient String Stroke;
            public transient String type;
            public transient String version;
        }

        /**
         * from, to and music are doubles, so fractional values are kept; nothing here enforces
         * that from is not greater than to.
         */
        public class Body {
            public String content;
            public double from;
            public int location;
            public double to;
            public double music;
            public int sid;
        }
    }

    /**
     * Types for a paged series listing: Root.data.archives holds the entries of one page and
     * Root.data.page holds the paging numbers.
     */
    public class Series {

        public class Data {
            public List<Long> aids;
            public List<Archives> archives;
            public Page page;
        }

        public class Page {
            public int num;
            public int size;
            public int total;
        }

        public class Stat {
            /**
             * view is a long, so counts beyond the int range still fit.
             */
            public long view;
        }

        public class Root {
            public int code;
            public Data data;
            public String message;
            public int ttl;
        }

        /**
         * enable_vt is an int here, while Collection.Archives declares a boolean field of the same
         * name, so the two archive types cannot share mapping or copy code for that field.
         */
        public class Archives {
            public long aid;
            public String bvid;
            public long ctime;
            public int duration;
            public int enable_vt;
            public boolean interactive_video;
            public String pic;
            public int playback_position;
            public long pubdate;
            public Stat stat;
            public int state;
            public String title;
            public int ugc_pay;
            public String vt_display;
        }
    }

    /**
     * Types for a user card response; Root.data wraps the card along with follower, like and
     * archive counts.
     */
    public class UserData {

        public class Data {
            public int archive_count;
            public int article_count;
            public Card card;
            public long follower;
            public boolean following;
            public long like_num;
        }

        public class Card {
            /**
             * DisplayRank and Official keep their capitals to match their keys, and the field
             * Official shares its name with its type, which Java allows.
             */
            public String DisplayRank;
            public Official Official;
            public boolean approve;
            public int article;
            public int attention;
            public List<String> attentions;
            public String birthday;
            public String description;
            public String face;
            public int face_nft;
            public int face_nft_type;
            public long fans;
            public int friend;
            public int is_senior_member;
            public Level_info level_info;
            /**
             * mid is a String here, while BvDetail.Owner declares it long and BvDetail.Author
             * declares it int, so comparing ids across these types needs a conversion.
             */
            public String mid;
            public String name;
            public Nameplate nameplate;
            public Official_verify official_verify;
            public Pendant pendant;
            public String place;
            public String rank;
            public int regtime;
            public String sex;
            public String sign;
            public int spacesta;
            public Vip vip;
        }

        /**
         * Declares both snake_case status and type and camelCase vipStatus and vipType, each
         * mapped from its own key; tv_due_date is a long here but an int in SubtitleUrl.Vip.
         */
        public class Vip {
            public int avatar_subscript;
            public String avatar_subscript_url;
            public String nickname_color;
            public int role;
            public int status;
            public int theme_type;
            public long tv_due_date;
            public int tv_vip_pay_type;
            public int tv_vip_status;
            public long due_date;
            public int type;
            public int vipStatus;
            public int vipType;
            public Avatar_icon avatar_icon;
            public Label label;
            public int vip_pay_type;
        }

        public class Icon_resource {
        }

        public class Avatar_icon {
            public Icon_resource icon_resource;
            public int icon_type;
        }

        public class Label {
            public String bg_color;
            public int bg_style;
            public String border_color;
            public String img_label_uri_hans;
            public String img_label_uri_hans_static;
            public String img_label_uri_hant;
            public String img_label_uri_hant_static;
            public String label_theme;
            public String path;
            public String text;
            public String text_color;
            public boolean use_img_label;
        }

        public class Official_verify {
            public String desc;
            public int type;
        }

        public class Official {
            public String desc;
            public int role;
            public String title;
            public int type;
        }

        public class Nameplate {
            public String condition;
            public String image;
            public String image_small;
            public String level;
            public String name;
            public int nid;
        }

        public class Pendant {
            public int expire;
            public String image;
            public String image_enhance;
            public String image_enhance_frame;
            public int n_pid;
            public String name;
            public int pid;
        }

        public class Level_info {
            public int current_exp;
            public int current_level;
            public int current_min;
            public int next_exp;
        }

        public class Root {
            public int code;
            public Data data;
            public String message;
            public int ttl;
        }
    }

    /**
     * Types for the video detail response, reached as Root.data.View, which carries the owner, the
     * list of parts, stats, rights and subtitle entries.
     */
    public class BvDetail {

        public class Data {
            /**
             * The field is named View like its type, matching the capitalized key.
             */
            public View View;
        }

        public class View {
            public long aid;
            public String bvid;
            /**
             * The top-level cid sits beside a separate cid on each entry of pages.
             */
            public long cid;
            public int copyright;
            public long ctime;
            public String desc;
            public transient String desc_v2;
            public Dimension dimension;
            public boolean disable_show_up_info;
            public int duration;
            public String dynamic;
            public int enable_vt;
            public boolean is_chargeable_season;
            public boolean is_season_display;
            public boolean is_story;
            public int is_story_play;
            public boolean is_upower_exclusive;
            public boolean is_upower_play;
            public boolean is_upower_preview;
            public String like_icon;
            public long mission_id;
            public boolean need_jump_bv;
            public boolean no_cache;
            public Owner owner;
            /**
             * One entry per part of the video, each with its own cid, duration and dimension.
             */
            public java.util.List<Pages> pages;
            public String pic;
            public String premiere;
            public long pubdate;
            public Rights rights;
            /**
             * season_id is an int here, while Collection.Meta declares it as a long.
             */
            public int season_id;
            public Stat stat;
            public int state;
            public Subtitle subtitle;
            public int teenage_mode;
            public int tid;
            public String title;
            public String tname;
            public User_garb user_garb;
            public int videos;
            public String vt_display;
        }

        public class User_garb {
            public String url_image_ani_cut;
        }

        /**
         * Inside BvDetail the simple name Subtitle resolves to this nested type, so code here that
         * needs the subtitle document type must write BiliApi.Subtitle.
         */
        public class Subtitle {
            public boolean allow_submit;
            /**
             * Each element has the nested entry type declared just below, and each entry carries a
             * subtitle_url string.
             */
            public java.util.List<List> list;
        }

        // Named "List" to match the JSON field; java.util.List must be fully qualified in this class
        public class List {
            public int ai_status;
            public int ai_type;
            public Author author;
            public long id;
            public String id_str;
            public boolean is_lock;
            public String lan;
            public String lan_doc;
            public String subtitle_url;
            public int type;
        }

        public class Author {
            public int birthday;
            public String face;
            public int in_reg_audit;
            public int is_deleted;
            public int is_fake_account;
            public int is_senior_member;
            /**
             * mid is an int here, while Owner.mid is a long.
             */
            public int mid;
            public String name;
            public int rank;
            public String sex;
            public String sign;
        }

        /**
         * part holds the title of this part, and page holds its position among the parts.
         */
        public class Pages {
            public long cid;
            public Dimension dimension;
            public int duration;
            public String first_frame;
            public String from;
            public int page;
            public String part;
            public String vid;
            public String weblink;
        }

        public class Dimension {
            public int height;
            public int rotate;
            public int width;
        }

        /**
         * view and vt are longs, while the other counters are ints and wrap if a value exceeds the
         * int range.
         */
        public class Stat {
            public long aid;
            public int coin;
            public int danmaku;
            public int dislike;
            public String evaluation;
            public int favorite;
            public int his_rank;
            public int like;
            public int now_rank;
            public int reply;
            public int share;
            public long view;
            public long vt;
        }

        public class Owner {
            public String face;
            public long mid;
            public String name;
        }

        public class Rights {
            public int arc_pay;
            public int autoplay;
            public int bp;
            public int clean_mode;
            public int download;
            public int elec;
            public int free_watch;
            public int hd5;
            public int is_360;
            public int is_cooperation;
            public int is_stein_gate;
            public int movie;
            public int no_background;
            public int no_reprint;
            public int no_share;
            public int pay;
            public int ugc_pay;
            public int ugc_pay_preview;
        }

        public class Root {
            public int code;
            public Data data;
            public String message;
            public int ttl;
        }
    }

    /**
     * Types for a paged collection listing, shaped like Series but with an extra meta object
     * describing the collection.
     */
    public class Collection {

        public class Data {
            public List<Long> aids;
            public List<Archives> archives;
            public Meta meta;
            public Page page;
        }

        /**
         * Paging uses page_num and page_size here instead of the num and size of Series.Page, so
         * code handling both listings cannot read the two alike.
         */
        public class Page {
            public int page_num;
            public int page_size;
            public int total;
        }

        /**
         * total here is a separate field from Page.total, and each is filled from its own key.
         */
        public class Meta {
            public int category;
            public String cover;
            public String description;
            public long mid;
            public String name;
            public long ptime;
            public long season_id;
            public int total;
        }

        public class Stat {
            public long view;
            public long vt;
        }

        public class Archives {
            public long aid;
            public String bvid;
            public long ctime;
            public int duration;
            public boolean enable_vt;
            public boolean interactive_video;
            public String pic;
            public int playback_position;
            public long pubdate;
            public Stat stat;
            public int state;
            public String title;
            public int ugc_pay;
            public String vt_display;
        }

        public class Root {
            public int code;
            public Data data;
            public String message;
            public int ttl;
        }
    }

    /**
     * Types for a list of favorite folders, reached as Root.data.list.
     */
    public class FavlistList {

        public class Upper {
            public long mid;
            public String name;
        }

        // Named "List" to match the JSON field; java.util.List must be fully qualified in this class
        public class List {
            /**
             * id and fid are both longs and map from separate keys.
             */
            public int attr;
            public int fav_state;
            public long fid;
            public long id;
            public int media_count;
            public long mid;
            public String title;
            public Upper upper;
        }

        public class Data {
            public int count;
            public boolean has_more;
            public java.util.List<List> list;
            /**
             * season is transient, so it stays null whenever a mapper honors the modifier.
             */
            public transient String season;
        }

        public class Root {
            public int code;
            public Data data;
            public String message;
            public int ttl;
        }
    }

    /**
     * Types for the contents of one favorite folder, reached as Root.data.medias.
     */
    public class Favlist {

        public class Info {
            public int media_count;
        }

        public class Upper {
            public long mid;
            public String name;
        }

        public class Medias {
            public String bvid;
            public String cover;
            public int duration;
            public long id;
            public String title;
            public Upper upper;
        }

        public class Data {
            /**
             * has_more is the only continuation signal in this shape; unlike Series and
             * Collection, it has no page object with totals.
             */
            public boolean has_more;
            public Info info;
            /**
             * This stays null when the key is absent, so an empty folder response may leave it
             * null rather than empty.
             */
            public List<Medias> medias;
        }

        public class Root {
            public int code;
            public Data data;
            public String message;
            public int ttl;
        }
    }

}
