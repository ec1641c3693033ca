/*
 * Runs the song list search when the keyboard's search action is pressed, then hides the soft
 * keyboard.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final SongListFragment fragment;

    public SearchActionListener(SongListFragment songListFragment) {
        this.fragment = songListFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search action runs the filter.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            // The keyboard is hidden using the window token of the currently focused view, so some
            // view must hold focus after the filter runs.
            SongListFragment fragment = this.fragment;
            fragment.applySearchFilter();
            ((InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Returning false lets the editor go on with its default handling of the action, including
        // after a search.
        return false;
    }
}
