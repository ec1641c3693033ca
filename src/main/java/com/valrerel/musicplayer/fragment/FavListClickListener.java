/*
 * On a click, checks that a cookie and a user id are set, then fetches that user's favourite lists
 * asynchronously while a loading dialog is shown. The request URL comes from the server config's
 * bApiFavlist template with the user id substituted. The request carries the stored cookie and a
 * browser User-Agent header. The response goes to a FavoritesHandler on the main looper, which
 * holds the result callback that wraps this listener and the dialog.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import callbacks.ResultCallback;
import com.blankj.utilcode.util.RegexUtils;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;
import loading.LoadingDialog;
import app.playback.FavoritesHandler;
import app.playback.SongListStore;

import java.util.ArrayList;
import java.util.HashMap;

public final class FavListClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public FavListClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.fragment;
        // A blank or whitespace-only cookie or uid stops here with a toast, and no dialog is
        // shown.
        if (settingsFragment.biliCookiePreference.getText().trim().toString().equals("") || settingsFragment.biliUidPreference.getText().trim().toString().equals("")) {
            Toast.makeText(settingsFragment.getContext(), "请先设置相关信息", Toast.LENGTH_SHORT).show();
        } else {
            LoadingDialog d = DialogUtils.createLoadingDialog(settingsFragment.getContext(), "Loading...", "Success!", "Failure!");
            d.show();
            FragmentActivity activity = settingsFragment.getActivity();
            String trim = settingsFragment.biliUidPreference.getText().trim().toString();
            ResultCallback callback = new ResultCallback(19, this, d);
            ArrayList songLists = SongListStore.getSongLists();
            // String.replace substitutes every occurrence of ${mid}, not only the first.
            String url = AppPreferences.getServerConfig().bApiFavlist.replace("${mid}", trim);
            // If RegexUtils.isURL rejects the built URL, no request is sent, the loading dialog ends as a
            // failure and the "set a correct URL" toast is shown instead.
            if (RegexUtils.isURL(url)) {
                FavoritesHandler handler = new FavoritesHandler(Looper.getMainLooper(), callback, activity, trim);
                HashMap hashMap = new HashMap();
                hashMap.put("Cookie", AppPreferences.getBiliCookie());
                hashMap.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36 Edg/122.0.0.0");
                // The pending call is stored in the shared SongListStore.currentCall field.
                SongListStore.currentCall = NetworkUtils.getAsync(url, hashMap, handler);
                return true;
            }
            d.showFailure();
            Toast.makeText(activity, "请先设置正确的URL", Toast.LENGTH_SHORT).show();
        }
        // The click is reported as handled on every path.
        return true;
    }
}
