/*
 * Runs the popup menu actions of the classic play page on the fragment's currentSong. They add it
 * to a list, clear its cache, open the edit dialog, show its details or share it. Every action
 * reads currentSong at click time, so it must be set before the menu is shown.
 */
package com.valrerel.musicplayer.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.core.ErrorMsgHolder;
import app.playback.SongListStore;

public final class ClassicMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ClassicPlayFragment fragment;

    public ClassicMenuItemClickListener(ClassicPlayFragment classicPlayFragment) {
        this.fragment = classicPlayFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_menu_add_to_list:
                DialogUtils.showAddToListDialog(this.fragment.getContext(), this.fragment.currentSong);
                break;
            case R.id.item_menu_clean_cache:
                MediaFileUtils.clearSongCache(this.fragment.currentSong);
                // The type tag icon is recomputed from the song path right after clearing, so the
                // page shows the song's state without a reload.
                this.fragment.songTypeTag.setImageResource(MediaFileUtils.getPathIcon(this.fragment.currentSong.getSongPath()));
                break;
            case R.id.item_menu_edit:
                MainActivity mainActivity = MainActivity.instance;
                // The edit dialog is built on MainActivity, so its editResultLauncher receives the
                // result. This needs MainActivity.instance to be set.
                DialogUtils.showEditDialog(mainActivity, this.fragment.currentSong, mainActivity.editResultLauncher, new ErrorMsgHolder(16, this));
                break;
            case R.id.item_menu_moreInfo:
                DialogUtils.showSongInfo(this.fragment.getContext(), this.fragment.currentSong.getSongPath());
                break;
            case R.id.item_menu_share:
                // Sharing looks the song up again by path in SongListStore rather than passing
                // currentSong itself.
                DialogUtils.shareSong(this.fragment.getContext(), SongListStore.findSongByPath(this.fragment.currentSong.getSongPath()));
                break;
        }
        // Returning true marks every click as handled, including ids that no case matches.
        return true;
    }
}
