/*
 * Orders songs for sortBy by title, artist or album name with case-sensitive String.compareTo.
 * Modes 0 and 1 sort titles ascending and descending, 2 and 3 artists, and 4 and 5 albums. Any
 * other mode falls through to album descending.
 */
package app.playqueue;

import com.valrerel.musicplayer.models.Song;

import java.util.Comparator;

public final class SongComparator implements Comparator {
    public final int mode;

    public SongComparator(int mode) {
        this.mode = mode;
    }

    public int compareSongs(Song s1, Song s2){
        return switch (mode) {
            case 0 -> s1.getSongTitle().compareTo(s2.getSongTitle());
            case 1 -> -s1.getSongTitle().compareTo(s2.getSongTitle());
            case 2 -> s1.getArtistName().compareTo(s2.getArtistName());
            case 3 -> -s1.getArtistName().compareTo(s2.getArtistName());
            case 4 -> s1.getAlbumName().compareTo(s2.getAlbumName());
            default -> -s1.getAlbumName().compareTo(s2.getAlbumName());
        };
    }

    @Override
    public int compare(Object o1, Object o2) {
        Song s1 = (Song) o1;
        Song s2 = (Song) o2;
        return compareSongs(s1, s2);
    }
}
