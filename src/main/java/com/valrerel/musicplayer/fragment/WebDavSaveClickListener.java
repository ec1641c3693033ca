/*
 * Checks the WebDAV URL, user and password from the backup screen with
 * CryptoUtils.checkWebDavConfig. A result of 0 saves them together with the sub-directory. A
 * result of -1 shows a URL-format toast, -2 shows a username and password toast, and any other
 * code does nothing.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import app.util.CryptoUtils;

public final class WebDavSaveClickListener implements Preference.OnPreferenceClickListener {
    public final BackupFragment fragment;

    public WebDavSaveClickListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String text = fragment.webdavUrlPreference.getText();
        fragment.webdavSubDirPreference.getText();
        // The sub-directory is not validated; only the URL, user and password go to the check.
        switch (CryptoUtils.checkWebDavConfig(text, fragment.webdavUserPreference.getText(), fragment.webdavPassPreference.getText())) {
            case 0:
                CryptoUtils.saveWebDavConfig(fragment.getContext(), fragment.webdavUrlPreference.getText(), fragment.webdavSubDirPreference.getText(), fragment.webdavUserPreference.getText(), fragment.webdavPassPreference.getText());
                break;
            case -1:
                Toast.makeText(fragment.getContext(), "WebDav链接格式不正确", Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(fragment.getContext(), "请填写正确的用户名和密码", Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false leaves the click reported as not handled on every result.
        return false;
    }
}
