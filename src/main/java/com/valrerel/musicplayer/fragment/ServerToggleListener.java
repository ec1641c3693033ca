/*
 * Guards the use-server switch. Turning it on requires a stored token of at least 32 characters;
 * otherwise the server URL preference is clicked to start setup and the change is refused. Turning
 * it off never takes effect here: a confirmation dialog appears, and ServerDisableConfirmListener
 * does the work.
 */
package com.valrerel.musicplayer.fragment;

import androidx.preference.Preference;

import app.listeners.DialogActionListener;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class ServerToggleListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public ServerToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(androidx.preference.Preference preference, Object newValue) {
        boolean isUseServer = (boolean) newValue;
        if (isUseServer) {
            Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
            String token = serverSettings.token;
            // An empty token, such as the one left after logout, has length 0 and sends the user
            // to the server URL setting.
            if (token.length() < 32) {
                fragment.webServerUrlPreference.performClick();
                return false;
            }
            fragment.sharedPreferences.edit().putBoolean("isUseServer", true).apply();
            MainActivity.instance.reloadSongLists(true);
            // Returning true lets the switch keep its new checked state after the flag is written
            // and the lists are reloaded.
            return true;
        }
        DialogUtils.showConfirmDialog(fragment.getContext(), "确定删除？", "此操作会删除所有在本地的服务器歌单内容，在下次启用后需要重新读取歌单内容才能使用缓存资源！", R.drawable.round_delete_forever_24, fragment.getString(R.string.confirm), fragment.getString(R.string.cancel), null, new ServerDisableConfirmListener(this), new DialogActionListener(
                2,this), null);
        // Returning false keeps the switch on until the user confirms in the dialog.
        return false;
    }
}
