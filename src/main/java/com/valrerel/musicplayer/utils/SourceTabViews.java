package com.valrerel.musicplayer.utils;

import android.view.View;

import radio.TabBinding;

/**
 * The views of the song-list editor that a source tab shows or hides: kind is the tab index, the
 * four views are the URL row, the cookies field, the user field and the password field.
 */
public final class SourceTabViews implements TabBinding {
    public final int kind;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;

    public SourceTabViews(int kind, View firstView, View secondView, View thirdView, View fourthView) {
        this.kind = kind;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
    }
}
