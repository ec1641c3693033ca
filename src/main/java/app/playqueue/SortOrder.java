/*
 * Sort choices for SongAdapter.sortBy, each key in UP and DW form.
 */
package app.playqueue;

public enum SortOrder {
    DEFAULT_UP, DEFAULT_DW, TITLE_UP, TITLE_DW,
    ARTIST_UP, ARTIST_DW, ALBUM_UP, ALBUM_DW,
    TIME_UP, TIME_DW,
}
