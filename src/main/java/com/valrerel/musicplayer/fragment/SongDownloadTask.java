/*
 * Re-syncs the song list currently open in SongListFragment, picking a SongListStore sync call by
 * the list's kind. It wraps itself in an ErrorMsgHolder, and SongListUpdateTask later casts the
 * holder's target back to this task to reach the fragment and listId.
 */
package com.valrerel.musicplayer.fragment;

import app.core.ErrorMsgHolder;
import app.playback.SongListStore;
import com.valrerel.musicplayer.utils.AppPreferences;

public final class SongDownloadTask implements Runnable {
    public final SongListFragment songListFragment;
    public final String listId;

    public SongDownloadTask(SongListFragment songListFragment, String listId) {
        this.songListFragment = songListFragment;
        this.listId = listId;
    }

    @Override
    public final void run() {
        // The holder carries this task as its target for the later update step.
        ErrorMsgHolder songListHolder = new ErrorMsgHolder(19, this);
        // Kinds 2 and 3 add the server token and an admin flag to the URL. Kinds 4 and 6 send the
        // stored cookies, and 6 also passes the range {0,1}. Kind 5 syncs the list object as a
        // whole, and any other kind does nothing.
        switch (songListFragment.currentSongList.getKind()) {
            case 2:
            case 3:
                // For a URL ending in ?id=5, token abc and admin mode off, the requested URL ends
                // in ?id=5&token=abc&am=0.
                SongListStore.syncTokenSongList(songListFragment.getActivity(), songListFragment.currentSongList.getName(), songListFragment.currentSongList.getUrl() + "&token=" + AppPreferences.getServerSettings().token + (AppPreferences.isServerAdminMode()? "&am=1":"&am=0"), songListFragment.refreshButton, songListHolder);
                break;
            case 4:
                SongListStore.syncCookieSongList(songListFragment.getActivity(), songListFragment.currentSongList.getName(), songListFragment.currentSongList.getUrl(), songListFragment.currentSongList.getCookies(), songListFragment.refreshButton, songListHolder);
                break;
            case 5:
                SongListStore.syncSongList(songListFragment.getContext(), songListFragment.currentSongList, songListHolder);
                break;
            case 6:
                SongListStore.syncCookieSongListWithRange(songListFragment.getActivity(), songListFragment.currentSongList.getName(), songListFragment.currentSongList.getUrl(), songListFragment.currentSongList.getCookies(), songListFragment.refreshButton, songListHolder, new int[]{0,1});
                break;
        }
    }
}
