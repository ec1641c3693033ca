/*
 * Debug preference listener that decrypts newly entered text using the trimmed key typed into the
 * key preference, and shows the result in the decode-test field.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import app.util.CryptoUtils;

public final class DebugAesIvListener implements Preference.OnPreferenceChangeListener {
    public final DebugFragment fragment;

    public DebugAesIvListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(androidx.preference.Preference preference, Object newValue) {
        try {
            fragment.aesDecodeTestPreference.setText(CryptoUtils.decrypt(CryptoUtils.parseKey(fragment.aesKeyPreference.getText().trim()), (String) newValue));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), "Aes Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Returning false keeps the entered value from being saved; key-parse or decrypt errors
        // appear only as a toast.
        return false;
    }
}
