/*
 * Validates the WebDAV URL, user name and password entered in settings. If they pass, it runs a
 * connection test with them and the sub-directory. CryptoUtils does both the check and the test;
 * this listener only maps the check's return code to a toast or to the test.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import app.util.CryptoUtils;

public final class WebDavTestClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public WebDavTestClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.fragment;
        String url = settingsFragment.webdavUrlPreference.getText();
        settingsFragment.webdavSubDirPreference.getText();
        // checkWebDavConfig returns -2 for bad credentials and -1 for a malformed URL. A connection test
        // is run only when it returns 0.
        int e = CryptoUtils.checkWebDavConfig(url, settingsFragment.webdavUserPreference.getText(), settingsFragment.webdavPassPreference.getText());
        if (e == -2) {
            Toast.makeText(settingsFragment.getContext(), "请填写正确的用户名和密码", Toast.LENGTH_SHORT).show();
        } else if (e == -1) {
            Toast.makeText(settingsFragment.getContext(), "WebDav链接格式不正确", Toast.LENGTH_SHORT).show();
        }else if (e == 0) CryptoUtils.testConnection(settingsFragment.getContext(), settingsFragment.webdavUrlPreference.getText(), settingsFragment.webdavSubDirPreference.getText(), settingsFragment.webdavUserPreference.getText(), settingsFragment.webdavPassPreference.getText());
        // Return codes other than 0, -1 and -2 produce neither a toast nor a test. Returning false
        // leaves the preference's default click handling in place.
        return false;
    }
}
