package com.valrerel.musicplayer.utils;

import android.view.View;

import radio.TabBinding;

/**
 * The views of the song-list editor that a source tab shows or hides: kind is the tab index, the
 * four views are the URL row, the cookies field, the user field and the password field.
 */
public final class SourceTabViews implements TabBinding {
    public final int kind;
    public final View urlLayout;
    public final View cookiesField;
    public final View userField;
    public final View passwordField;

    /**
     * Only holds the views; nothing here changes their visibility.
     */
    public SourceTabViews(int kind, View urlLayout, View cookiesField, View userField, View passwordField) {
        this.kind = kind;
        this.urlLayout = urlLayout;
        this.cookiesField = cookiesField;
        this.userField = userField;
        this.passwordField = passwordField;
    }
}
