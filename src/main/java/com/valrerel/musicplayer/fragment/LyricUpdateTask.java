/*
 * Refreshes the lyric display of whichever target the kind selects, run through
 * VoidCallback.execute. The info case only redraws its adapter. Both service cases first resync
 * the current lyric index to the media controller's playback position. They keep the old index
 * when there is no controller or no playback state, and redraw either way.
 */
package com.valrerel.musicplayer.fragment;

import android.content.ComponentCallbacks;
import android.support.v4.media.session.MediaControllerCompat;

import com.valrerel.musicplayer.services.BulletLyricService;
import com.valrerel.musicplayer.services.LanriViaService;
import com.valrerel.musicplayer.utils.VoidCallback;

/**
 * One callback type with three targets, chosen by kind. 0 is an InfoFragment, 1 is a
 * BulletLyricService, and any other value is a LanriViaService. The target must match the kind
 * or the cast throws.
 */
public final class LyricUpdateTask implements VoidCallback {
    public final int kind;
    public final ComponentCallbacks target;

    public LyricUpdateTask(ComponentCallbacks fragment, int kindFlag) {
        this.kind = kindFlag;
        this.target = fragment;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                ((InfoFragment) target).infoAdapter.notifyDataSetChanged();
                return;
            case 1:
                BulletLyricService service = (BulletLyricService) target;
                MediaControllerCompat mediaControllerCompat = service.lanriViaHelper.mediaController;
                if (mediaControllerCompat != null && mediaControllerCompat.getPlaybackState() != null) {
                    // getPosition() gives the playback position in milliseconds, which getNowLyric
                    // turns into a line index.
                    service.lyricIndex = service.lyricLoader.getNowLyric(service.lanriViaHelper.mediaController.getPlaybackState().getPosition());
                }
                // showNextLyric runs whether or not the index was updated above.
                service.showNextLyric();
                return;
            default:
                LanriViaService fragment = (LanriViaService) target;
                MediaControllerCompat m = fragment.playbackManager.mediaController;
                if (m != null && m.getPlaybackState() != null) {
                    fragment.lyricIndex = fragment.lyricData.getNowLyric(fragment.playbackManager.mediaController.getPlaybackState().getPosition());
                }
                // lyricChanged is set and updateLyricView called on every run, including when the
                // controller check skipped the index update.
                fragment.lyricChanged = true;
                fragment.updateLyricView();
                return;
        }
    }
}
