/*
 * Starts fetching the configured user's playlists when the login preference is clicked, provided
 * the cookie and uid preferences are both non-blank. The uid is substituted into the server
 * config's nApiUser template and the result is checked as a URL. An async GET carrying the saved
 * cookie is then sent, and its results arrive on the main looper through NetEasePlaylistHandler,
 * which passes them to ResultCallback kind 18 along with the loading dialog.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import callbacks.ResultCallback;
import loading.LoadingDialog;
import app.playback.NetEasePlaylistHandler;
import app.playback.SongListStore;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;

import java.util.HashMap;

public final class NetEaseLoginClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public NetEaseLoginClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = this.fragment;
        if (!fragment.netEaseCookiePreference.getText().trim().toString().equals("")
                && !fragment.netEaseUidPreference.getText().trim().toString().equals("")) {
            // Task type 4 is recorded in SongListStore before any request is made, including when
            // the URL check below then fails.
            SongListStore.setTaskType(4);
            LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(fragment.getContext(), "Loading...", "Success!", "Failure!");
            loadingDialog.show();
            FragmentActivity activity = fragment.getActivity();
            String uid = fragment.netEaseUidPreference.getText().trim().toString();
            ResultCallback callback = new ResultCallback(18, this, loadingDialog);
            // Every "${id}" in the template is replaced; a template ending in ${id} with uid 123
            // ends in 123.
            String apiUrl = AppPreferences.getServerConfig().nApiUser.replace("${id}", uid);
            // On a rejected URL the loading dialog already shown ends as a failure.
            if (!com.blankj.utilcode.util.RegexUtils.isURL(apiUrl)) {
                loadingDialog.showFailure();
                Toast.makeText(activity, "请先设置正确的URL", Toast.LENGTH_SHORT).show();
            } else {
                NetEasePlaylistHandler neteaseHandler = new NetEasePlaylistHandler(Looper.getMainLooper(), callback, activity, apiUrl);
                HashMap<String, String> hashMap = new HashMap<>();
                // The Cookie header is read from the netEaseCookie preference key and defaults to
                // an empty string.
                hashMap.put("Cookie", AppPreferences.prefs.getString("netEaseCookie", ""));
                // The call handle is kept in SongListStore.currentCall, where other code can reach
                // it after this method returns.
                SongListStore.currentCall = NetworkUtils.getAsync(apiUrl, hashMap, neteaseHandler);
            }
        } else {
            // If either field is blank, only a toast is shown; no dialog or request starts.
            Toast.makeText(fragment.getContext(), "请先设置相关信息", Toast.LENGTH_SHORT).show();
        }
        // Returning true marks the click as handled, so the preference runs no intent or fragment
        // of its own.
        return true;
    }
}
