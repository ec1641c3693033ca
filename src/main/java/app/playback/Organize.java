package app.playback;

import com.valrerel.musicplayer.models.Data;

/**
 * A song list organised from an online account's playlists or subscribed collections, as the
 * subscription parsers of SongListStore return them; it is stored like any other list.
 */
public class Organize extends Data.SongList {
    /**
     * All values go to Data.SongList unchanged; this type adds nothing.
     */
    public Organize(String name, String author, String summary, int kind, String url, int count) {
        super(name, author, summary, kind, url, count);
    }
}
