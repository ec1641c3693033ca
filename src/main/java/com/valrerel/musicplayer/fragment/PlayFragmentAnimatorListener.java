/*
 * Finishes lyric-panel animations in ModernPlayFragment, with KIND choosing the step. Kind 0 ends
 * the switch to the lyric view: it shows lyrics and, when audio visuals are on, the wave view,
 * rotation and visualizer resume. Kind 1 ends the switch away: it hides the lyric, wave and album
 * views and pauses those visuals. Both kinds reset the layout's translation, size a spacer in the
 * lyric add-on view, restart the scroll thread and post a follow-up PostedTask. Any other kind
 * restarts album rotation and replaces the background render thread.
 */
package com.valrerel.musicplayer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;

import app.listeners.BackgroundTimerThread;

public final class PlayFragmentAnimatorListener extends AnimatorListenerAdapter {
    public PlayFragmentAnimatorListener(ModernPlayFragment fragment, int kind) {
        this.KIND = kind;
        this.fragment = fragment;
    }
    public final int KIND;
    public final ModernPlayFragment fragment;

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (KIND) {
            case 0:
                fragment.songLyricLayout.setVisibility(View.INVISIBLE);
                fragment.lyricView.setVisibility(View.VISIBLE);
                // Visuals resume only when the audio-visual preference is on. The null checks
                // cover animator and visualizer instances not yet created.
                if (AppPreferences.isAudioVisual()) {
                    fragment.waveView.setVisibility(View.VISIBLE);
                    if (fragment.rotationAnimator != null) {
                        fragment.rotationAnimator.resume();
                    }
                    if (fragment.visualizerManager != null) {
                        fragment.visualizerManager.resume();
                    }
                }
                // The animation moved songLyricLayout, so its translation is reset to leave it at
                // rest for the next transition.
                fragment.songLyricLayout.setTranslationY(0);
                // The add-on view is inflated once and then reused by both branches, so the spacer
                // lookup below always has a view to search.
                if (fragment.lyricAddView == null) {
                    fragment.lyricAddView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.lyric_addview, null);
                }
                View view = fragment.lyricAddView.findViewById(R.id.lyricBlank);
                // The spacer takes half of the free space. For example, a content view 1800 px
                // high and a lyric view 1200 px high give a 300 px blank.
                int i = (fragment.contentView.getHeight() - fragment.lyricView.getHeight())/2;
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i));
                fragment.restartScrollThread();
                // The one-millisecond post runs PostedTask 9 on the main thread after this
                // callback returns, so it sees the visibility and layout changes made above.
                new Handler(Looper.getMainLooper()).postDelayed(new PostedTask(9, this), 1);
                return;
            case 1:
                fragment.songLyricLayout.setVisibility(View.INVISIBLE);
                fragment.lyricView.setVisibility(View.GONE);
                fragment.waveView.setVisibility(View.GONE);
                fragment.albumImageView.setVisibility(View.GONE);
                fragment.songLyricLayout.setTranslationY(0);
                if (AppPreferences.isAudioVisual()) {
                    if (fragment.rotationAnimator != null) {
                        fragment.rotationAnimator.pause();
                    }
                    if (fragment.visualizerManager != null) {
                        fragment.visualizerManager.pause();
                    }
                }
                if (fragment.lyricAddView == null) {
                    fragment.lyricAddView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.lyric_addview, null);
                }
                View view2 = fragment.lyricAddView.findViewById(R.id.lyricBlank);
                // Here the spacer is half of the sum, so 1800 and 1200 give 1500 px. lyricView was
                // just set to GONE, but no layout pass has run yet, so its height still reflects
                // the previous layout.
                int i2 = (fragment.contentView.getHeight() + fragment.lyricView.getHeight())/2;
                view2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i2));
                fragment.restartScrollThread();
                // Same deferred follow-up as kind 0, with PostedTask 10.
                new Handler(Looper.getMainLooper()).postDelayed(new PostedTask(10, this), 1);
                return;
            default:
                ModernPlayFragment.startRotation(fragment);
                // An older thread is interrupted only when it reports running. The field is
                // replaced by the new thread either way.
                if (fragment.renderThread != null && fragment.renderThread.running) {
                    fragment.renderThread.interrupt();
                }
                fragment.renderThread = new BackgroundTimerThread(fragment);
                fragment.renderThread.start();
                return;
        }
    }
}
