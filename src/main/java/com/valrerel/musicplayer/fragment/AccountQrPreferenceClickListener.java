/*
 * Shows a QR code for the logged-in account's server settings when a settings entry is clicked. A
 * logged-out user gets a short toast. A stored token shorter than 32 characters, or any exception
 * while building the code, opens the server-settings dialog instead. The QR text is the raw
 * ServerSettings preference string with "BMSS:" in front, encrypted with a key derived from the
 * user name. The same encrypted text is passed to the dialog's SettingsUserCallback.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.UserSession;

import auth.AuthHelper;
import app.util.CryptoUtils;

public final class AccountQrPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public AccountQrPreferenceClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.fragment;
        if (UserSession.loggedIn) {
            String token = AppPreferences.getServerSettings().token;
            // 32 characters is the shortest token accepted here; a shorter one sends the user to
            // the server setup dialog, with no QR code.
            if (token.length() < 32) {
                settingsFragment.showServerSettingDialog();
            } else {
                try {
                    String str = CryptoUtils.encrypt(CryptoUtils.deriveKey(UserSession.userData.userName), "BMSS:" + AppPreferences.prefs.getString("ServerSettings", ""));
                    StringBuilder sb = new StringBuilder();
                    sb.append(settingsFragment.getString(R.string.webPW));
                    sb.append(AppPreferences.getServerSettings().wpw);
                    sb.append("\n");
                    sb.append(settingsFragment.getString(R.string.accountQRMessage));
                    DialogUtils.showQr(settingsFragment.getContext(), AuthHelper.createQrCode(str), sb.toString(), new SettingsUserCallback(settingsFragment, str));
                } catch (Exception e) {
                    e.printStackTrace();
                    settingsFragment.showServerSettingDialog();
                }
            }
        } else {
            Toast.makeText(settingsFragment.getContext(), R.string.loginUserOnly, Toast.LENGTH_SHORT).show();
        }
        // Returning false leaves the click unconsumed by this listener in every branch.
        return false;
    }
}
