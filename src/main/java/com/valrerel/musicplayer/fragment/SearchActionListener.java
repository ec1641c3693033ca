package com.valrerel.musicplayer.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Runs the search filter when the keyboard's search action is pressed.
 */
public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final SongListFragment fragment;

    public SearchActionListener(SongListFragment songListFragment) {
        this.fragment = songListFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 3 is EditorInfo.IME_ACTION_SEARCH; other actions are ignored.
        if (i == 3) {
            SongListFragment fragment = this.fragment;
            fragment.applySearchFilter();
            ((InputMethodManager) fragment.getContext().getSystemService("input_method")).hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), 2);
        }
        return false;
    }
}
