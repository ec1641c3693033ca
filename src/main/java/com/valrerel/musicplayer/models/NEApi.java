/*
 * Groups plain data types that have public fields and no behaviour, all nested inside NEApi. Four
 * root types carry an int code and reach the rest by reference. NetEasePlaylistApi holds one
 * Playlist and a Privileges list. NetEaseSongListApi holds many Playlist entries, and
 * NetEaseUserPlaylist holds ListPlaylist summaries. A Playlist holds Tracks, and each Tracks links
 * to Ar, Al and five records of one shape, while NetEaseLyricApi holds the lyric records. Fields
 * marked transient are skipped by Java serialization and by mappers that honour that modifier.
 * Every nested type is a non-static inner class, so creating one with new needs an enclosing NEApi
 * instance.
 */
package com.valrerel.musicplayer.models;

import java.util.List;
import java.util.Map;

/**
 * Acts only as a container: it declares no fields, constructors or methods of its own, only the
 * nested types below.
 */
public class NEApi {

    /**
     * Root of a single-playlist result; of its ten fields only privileges, code and playlist are
     * non-transient, so the other seven take no part in transient-skipping serialization and read
     * as null or zero after such a mapping.
     */
    public class NetEasePlaylistApi{
        public List<Privileges> privileges;
        public int code;
        public Playlist playlist;
        public transient int fromUserCount;
        public transient String fromUsers;
        public transient String relatedVideos;
        public transient String resEntrance;
        public transient String sharedPrivilege;
        public transient String songFromUsers;
        public transient String urls;
    }

    /**
     * Holds a list of Playlist entries; because Playlist marks most fields transient, each entry
     * keeps only tracks, id, name, description and trackCount when it passes through a
     * transient-skipping mapper.
     */
    public class NetEaseSongListApi {

        public String version;
        public int code;
        public List<Playlist> playlist;
        public boolean more;
    }

    /**
     * Unlike NetEaseSongListApi, its list uses ListPlaylist, which has no transient fields, so
     * every playlist attribute declared there is kept.
     */
    public class NetEaseUserPlaylist {
        public int code;
        public boolean more;
        public List<ListPlaylist> playlist;
        public String version;
    }

    /**
     * Flat playlist summary with no transient fields; tracks is a plain String here rather than a
     * list of Tracks, so no track objects are built from it.
     */
    public class ListPlaylist {
        public int adType;
        /**
         * Field names are used exactly as spelled, including anonimous and coverImgId_str, so a
         * name-based mapper only matches keys with that exact spelling.
         */
        public boolean anonimous;
        public String artists;
        public long backgroundCoverId;
        public String backgroundCoverUrl;
        public int cloudTrackCount;
        public String commentThreadId;
        public boolean copied;
        public long coverImgId;
        public String coverImgId_str;
        public String coverImgUrl;
        public long createTime;
        public ListCreator creator;
        public String description;
        public String englishTitle;
        public boolean highQuality;
        public long id;
        public String name;
        public boolean newImported;
        public boolean opRecommend;
        public boolean ordered;
        public long playCount;
        public int privacy;
        public String recommendInfo;
        public String shareStatus;
        public String sharedUsers;
        public int specialType;
        public int status;
        public boolean subscribed;
        public int subscribedCount;
        public List<String> subscribers;
        public List<String> tags;
        public long titleImage;
        public String titleImageUrl;
        public int totalDuration;
        public int trackCount;
        public long trackNumberUpdateTime;
        public long trackUpdateTime;
        public String tracks;
        public String updateFrequency;
        public long updateTime;
        public long userId;
    }

    /**
     * Declares the same field list as Creator, with avatarDetail transient in both; the two share
     * no supertype, so a field added to one must be added to the other by hand.
     */
    public class ListCreator {

        public boolean followed;
        public int vipType;
        public boolean mutual;
        public int authStatus;
        public String description;
        public int djStatus;
        public String detailDescription;
        public long avatarImgId;
        /**
         * avatarImgIdStr and avatarImgId_str are separate fields; each is filled only from its own
         * exact key, never from the other.
         */
        public String avatarImgIdStr;
        public String avatarImgId_str;
        public String avatarUrl;
        public transient String avatarDetail;
        public long backgroundImgId;
        public String backgroundImgIdStr;
        public String backgroundUrl;
        public List<String> expertTags;
        /**
         * Keys are Integer, so a mapper must turn each incoming key into a number before it can be
         * stored.
         */
        public Map<Integer, String> experts;
        public int gender;
        public boolean defaultAvatar;
        public int accountStatus;
        public long province;
        public String nickname;
        public long userId;
        public int userType;
        public String signature;
        public int authority;
        public long city;
        public int birthday;
        public boolean anchor;
        public String remarkName;
        public int authenticationTypes;
    }

    /**
     * Only tracks, id, name, description and trackCount are non-transient; creator, trackIds and
     * every other field stay null, false or zero after transient-skipping deserialization.
     */
    public class Playlist {

        public transient List<String> subscribers;
        public transient boolean subscribed;
        public transient Creator creator;
        /**
         * The only link from a playlist to its songs; trackCount is a separate int and is not
         * computed from tracks.size(), so the two can differ.
         */
        public List<Tracks> tracks;
        public transient List<TrackIds> trackIds;
        public transient String updateFrequency;
        public transient long backgroundCoverId;
        public transient String backgroundCoverUrl;
        public transient long titleImage;
        public transient String titleImageUrl;
        public transient String englishTitle;
        public long id;
        public String name;
        public String description;
        public transient List<String> tags;
        public transient String sharedUsers;
        public transient String historySharedUsers;
        public transient String relateResType;
        public transient String algTags;
        public transient String score;
        public transient boolean copied;
        public transient int subscribedCount;
        public transient int cloudTrackCount;
        public int trackCount;
        public transient long createTime;
        public transient long trackUpdateTime;
        public transient long trackNumberUpdateTime;
        public transient long coverImgId;
        public transient String coverImgId_str;
        public transient String coverImgUrl;
        public transient boolean opRecommend;
        public transient String mvResourceInfos;
        public transient String commentThreadId;
        public transient int commentCount;
        public transient long updateTime;
        public transient int status;
        public transient long userId;
        public transient long playCount;
        public transient boolean ordered;
        public transient String videoIds;
        public transient String videos;
        public transient String remixVideo;
        public transient String bannedTrackIds;
        public transient int adType;
        public transient int shareCount;
        public transient int privacy;
        public transient int specialType;
        public transient String officialPlaylistType;
        public transient boolean highQuality;
        public transient boolean newImported;
        public transient String gradeStatus;
    }

    /**
     * Reached only through the transient Playlist.creator field, so under transient-skipping
     * mapping it is never created from that path.
     */
    public class Creator {

        public boolean followed;
        public int vipType;
        public boolean mutual;
        public int authStatus;
        public String description;
        public int djStatus;
        public String detailDescription;
        public long avatarImgId;
        public String avatarImgIdStr;
        public String avatarImgId_str;
        public String avatarUrl;
        public transient String avatarDetail;
        public long backgroundImgId;
        public String backgroundImgIdStr;
        public String backgroundUrl;
        public List<String> expertTags;
        public Map<Integer, String> experts;
        public int gender;
        public boolean defaultAvatar;
        public int accountStatus;
        public long province;
        public String nickname;
        public long userId;
        public int userType;
        public String signature;
        public int authority;
        public long city;
        public int birthday;
        public boolean anchor;
        public String remarkName;
        public int authenticationTypes;
    }

    /**
     * Reached only through the transient Playlist.trackIds field; each entry has an id but none of
     * the song details that Tracks holds.
     */
    public class TrackIds {

        public String alg;
        public long at;
        public String sc;
        public String sr;
        public String f;
        public long id;
        public int t;
        public String rcmdReason;
        public long uid;
        public int v;
    }

    public class Tracks {

        public long dt;
        public long mv;

        public String cd;
        public int no;
        public boolean resourceState;
        public long publishTime;
        public int version;
        public int st;
        public List<String> alia;
        public int pop;
        public String rt;
        public int fee;
        public int mst;

        public int cp;
        public long mark;
        public String rtUrl;
        public int ftype;
        public List<String> rtUrls;
        public List<Ar> ar;
        public Al al;
        public int copyright;
        public long id;
        public int djId;

        public Hr hr;
        public String name;
        public String crbt;
        public int s_id;
        public String cf;
        public int pst;
        public List<String> tns;
        public String songJumpInfo;
        public String entertainmentTags;
        public String awardTags;
        public int single;
        public int originCoverType;
        public OriginSongSimpleData originSongSimpleData;
        public NoCopyrightRcmd noCopyrightRcmd;
        public int rtype;
        public String rurl;
        public int v;
        public int t;
        public L l;
        public M m;
        public String tagPicList;

        public H h;
        public Sq sq;
        public String a;

    }

    /**
     * songId is a String here, while OriginSongSimpleData.songId and Tracks.id are long, so
     * comparing them needs a conversion.
     */
    public class NoCopyrightRcmd {
        public String songId;
        public String thirdPartySong;
        public int type;
        public String typeDesc;
    }

    /**
     * Minimal song record with a name and an id. The album comes through AlbumMeta and the artists
     * through Artists, and both of those hold only an id and a name.
     */
    public class OriginSongSimpleData {
        public AlbumMeta albumMeta;
        public List<Artists> artists;
        public String name;
        public long songId;
    }

    public class AlbumMeta {
        public long id;
        public String name;
    }

    public class Artists {
        public long id;
        public String name;
    }

    /**
     * tns and alias are two independent string lists; neither is filled from the other.
     */
    public class Ar {
        public String name;
        public long id;
        public List<String> tns;
        public List<String> alias;
    }

    /**
     * pic (long) and pic_str (String) sit side by side, and picUrl is a separate String; no code
     * here keeps them consistent.
     */
    public class Al {
        public long id;
        public String name;
        public String pic_str;
        public long pic;
        public String picUrl;
        public List<String> tns;
    }

    /**
     * Sq, L, Hr, M and H declare the identical fields fid, sr, size, br and a transient vd; they
     * share no supertype, so code reading them must handle each type separately.
     */
    public class Sq {
        public int fid;
        public int sr;
        public long size;
        public long br;
        public transient int vd;
    }

    public class L {
        public int fid;
        public int sr;
        public long size;
        public long br;
        public transient int vd;
    }

    public class Hr {
        public int fid;
        public int sr;
        public long size;
        public long br;
        public transient int vd;
    }

    public class M {
        public int fid;
        public int sr;
        public long size;
        public long br;
        public transient int vd;
    }

    /**
     * Last of the five same-shaped records; keeping their field lists aligned means editing all
     * five together.
     */
    public class H {
        public int fid;
        public int sr;
        public long size;
        public long br;
        public transient int vd;
    }

    //歌词
    public class NetEaseLyricApi{
        /**
         * Lrc, Tlyric, Klyric and Romalrc are four distinct types with identical lyric and version
         * fields; LyricUser and TransUser likewise repeat one field set without a common type.
         */
        public boolean sgc;
        public boolean sfy;
        public boolean qfy;
        public Tlyric tlyric;
        public Klyric klyric;
        public LyricUser lyricUser;
        public int code;
        public Romalrc romalrc;
        public Lrc lrc;
        public TransUser transUser;
    }
    /**
     * Same fields as LyricUser, including the lower-case userid, which a name-based mapper matches
     * only under that spelling.
     */
    public class TransUser {
        public int status;
        public long id;
        public long userid;
        public String nickname;
        public int demand;
        public long uptime;
    }
    /**
     * lyric keeps the whole text as one String; nothing in these types splits it into lines or
     * timestamps.
     */
    public class Lrc {
        public String lyric;
        public int version;
    }
    public class Romalrc {
        public String lyric;
        public int version;
    }
    public class LyricUser {
        public int status;
        public long id;
        public long userid;
        public String nickname;
        public int demand;
        public long uptime;
    }
    public class Klyric {
        public String lyric;
        public int version;
    }

    public class Tlyric {
        public String lyric;
        public int version;
    }

    /**
     * Only id, fee, toast, payed and realPayed are non-transient, so pc, chargeInfoList and
     * freeTrialPrivilege are dropped by transient-skipping serialization even though their types
     * are declared.
     */
    public class Privileges {
        public transient Pc pc;
        public transient int dl;
        public transient int subp;
        public transient int sp;
        public transient String rscl;
        public transient long pl;
        public transient int st;
        public transient int cp;
        public transient boolean cs;
        public transient boolean preSell;
        public long id;
        public transient String dlLevel;
        public transient boolean paidBigBang;
        public int fee;
        public boolean toast;
        public transient String maxBrLevel;
        public int payed;
        public int realPayed;
        public transient int flag;
        public transient long fl;
        public transient String plLevel;
        public transient long maxbr;
        public transient String flLevel;
        public transient long downloadMaxbr;
        public transient long playMaxbr;
        public transient String downloadMaxBrLevel;
        public transient List<ChargeInfoList> chargeInfoList;
        public transient String playMaxBrLevel;
        public transient FreeTrialPrivilege freeTrialPrivilege;
    }
    /**
     * Reached only through the transient Privileges.pc field; it has no transient fields of its
     * own.
     */
    public class Pc {
        public long addTime;
        public String album;
        public String artist;
        public int bitrate;
        public int convertLyric;
        public long cover;
        public int cue;
        public String fileName;
        public long fileSize;
        public long id;
        public String lrcType;
        public int lyric;
        public String md5;
        public long originalAudioSongId;
        public String song;
        public long songDfsId;
        public long songId;
        public int status;
        public long userId;
        public int version;
    }
    /**
     * One instance holds a single rate, URL, message and type; Privileges keeps a List of these.
     */
    public class ChargeInfoList {
        public long rate;
        public String chargeUrl;
        public String chargeMessage;
        public int chargeType;
    }
    /**
     * Reached only through the transient Privileges.freeTrialPrivilege field and holds one int and
     * two flags.
     */
    public class FreeTrialPrivilege {
        public int listenType;
        public boolean resConsumable;
        public boolean userConsumable;
    }
}
