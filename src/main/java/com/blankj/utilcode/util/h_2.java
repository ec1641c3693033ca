package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valrerel.brownmusic.mpvl.R;

import app.listeners.ControllerConnectAction;

/**
 * The app's posted tasks, one kind each (not part of utilcode).
 * 2, 4: About and Settings pages keep their content below the transparent status bar.
 * 3: ControllerConnectAction, once MainActivity is open: disconnect and close OpenFileActivity.
 * 13: the song-list page, back from global search, shows the add and sort bars again.
 * 15: after a logout, start the app again so every page reloads logged out.
 */
public final class h_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public h_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            case 4:
                BarUtils.addMarginTopEqualStatusBarHeight(((Activity) owner).findViewById(android.R.id.content));
                break;
            case 3: {
                ControllerConnectAction action = (ControllerConnectAction) owner;
                action.stop();
                action.activity.finish();
                break;
            }
            case 13: {
                // The owner is the SongListFragment; its bars are looked up by the ids it binds
                // (none when its view is gone by now).
                View view = ((Fragment) owner).getView();
                if (view == null) break;
                view.findViewById(R.id.ll_addBar).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_editBar).setVisibility(View.GONE);
                view.findViewById(R.id.ll_search).setVisibility(View.GONE);
                view.findViewById(R.id.ll_sort).setVisibility(View.VISIBLE);
                ((EditText) view.findViewById(R.id.searchEditText)).setText("");
                break;
            }
            case 15:
                AppUtils.relaunchApp();
                break;
        }
    }
}
