/*
 * Supplies the labels and actions for the logged-in user dialog in settings. The confirm action,
 * labelled copyQR, copies the QR content captured at construction to the clipboard. onDismiss logs
 * out by blanking the stored token, resetting the URL summary to the not-logged-in text, and
 * hiding the admin-mode preference; its cancel label is logout.
 */
package com.valrerel.musicplayer.fragment;

import auth.AuthHelper;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogAction;

public final class SettingsUserCallback implements DialogAction {
    public final SettingsFragment fragment;
    public final String qrContent;

    public SettingsUserCallback(SettingsFragment fragment, String qrContent) {
        this.fragment = fragment;
        this.qrContent = qrContent;
    }

    @Override
    public void onDismiss() {
        Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
        // Only the token is blanked; the rest of the loaded server settings, such as the URL, is
        // saved back unchanged.
        serverSettings.token = "";
        AppPreferences.saveServerSettings(serverSettings);
        fragment.webServerUrlPreference.setSummary(R.string.user_unlogin);
        fragment.serverAdminModePreference.setVisible(false);
    }

    @Override
    public String getCancelText() {
        return fragment.getString(R.string.logout);
    }

    @Override
    public void onConfirm() {
        AuthHelper.copyText(fragment.getContext(), qrContent);
    }

    @Override
    public String getConfirmText() {
        return fragment.getString(R.string.copyQR);
    }
}
