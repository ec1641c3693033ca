/*
 * A debug preference that runs CryptoUtils.rsaEncrypt on the entered text with the text of
 * rsaPrivateKeyPreference, and writes the output into rsaEncodeTestPreference.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import app.util.CryptoUtils;

public final class RsaEncryptTestListener implements Preference.OnPreferenceChangeListener {
    public final DebugFragment debugFragment;

    public RsaEncryptTestListener(DebugFragment debugFragment) {
        this.debugFragment = debugFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        DebugFragment debugFragment = this.debugFragment;
        try {
            debugFragment.rsaEncodeTestPreference.setText(CryptoUtils.rsaEncrypt((String) obj, debugFragment.rsaPrivateKeyPreference.getText()));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(debugFragment.getContext(), "RSA Test Failed", Toast.LENGTH_SHORT).show();
        }
        // The entered value is rejected either way. Only the output preference changes, and any
        // exception just prints the stack trace and shows "RSA Test Failed".
        return false;
    }
}
