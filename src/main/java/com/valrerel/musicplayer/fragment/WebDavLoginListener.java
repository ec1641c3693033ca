/*
 * Checks the WebDav address, user name and password typed on the settings screen, and when they
 * pass, asks SongListStore to load WebDav song lists. Only these three texts are checked. The load
 * itself uses the config read back from AppPreferences.getWebdavConfig.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.AppPreferences;

import app.playback.SongListStore;
import app.util.CryptoUtils;

public final class WebDavLoginListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public WebDavLoginListener(SettingsFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.fragment;
        String url = settingsFragment.webdavUrlPreference.getText();
        settingsFragment.webdavSubDirPreference.getText();
        String user = settingsFragment.webdavUserPreference.getText();
        String pass = settingsFragment.webdavPassPreference.getText();
        // -2 shows "Please enter a correct user name and password", and -1 shows "WebDav link
        // format is incorrect". Any result other than these and 0 does nothing.
        switch (CryptoUtils.checkWebDavConfig(url, user, pass)) {
            case -2:
                Toast.makeText(settingsFragment.getContext(), "请填写正确的用户名和密码", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(settingsFragment.getContext(), "WebDav链接格式不正确", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                // ActionCallback is created with mode 0 and this listener, so the loader's result
                // goes back through an object that can reach the settings fragment.
                SongListStore.loadWebdavLists(settingsFragment.getContext(), AppPreferences.getWebdavConfig(), new ActionCallback(0,this));
        }

        return false;
    }
}
