/*
 * A debug preference that runs CryptoUtils.rsaDecrypt on the entered text with the text of
 * rsaPublicKeyPreference, and shows either the result or "RSA Test Failed" in a toast.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import app.util.CryptoUtils;

public final class RsaDecryptTestListener implements Preference.OnPreferenceChangeListener {
    public final DebugFragment debugFragment;

    public RsaDecryptTestListener(DebugFragment debugFragment) {
        this.debugFragment = debugFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        DebugFragment debugFragment = this.debugFragment;
        try {
            Toast.makeText(debugFragment.getContext(), CryptoUtils.rsaDecrypt((String) obj, debugFragment.rsaPublicKeyPreference.getText()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(debugFragment.getContext(), "RSA Test Failed", Toast.LENGTH_SHORT).show();
        }
        // Returning false rejects the change, so the entered text is never saved to the
        // preference.
        return false;
    }
}
