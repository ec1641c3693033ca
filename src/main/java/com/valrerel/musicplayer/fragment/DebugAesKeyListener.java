/*
 * Debug preference listener that encrypts newly entered text using the key preference's value,
 * trimmed of surrounding whitespace, and writes the result into the encode-test field.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import app.util.CryptoUtils;

public final class DebugAesKeyListener implements Preference.OnPreferenceChangeListener {
    public final DebugFragment fragment;

    public DebugAesKeyListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(androidx.preference.Preference preference, Object newValue) {
        try {
            fragment.aesEncodeTestPreference.setText(CryptoUtils.encrypt(CryptoUtils.parseKey(fragment.aesKeyPreference.getText().trim()), (String) newValue));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), "Aes Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Returning false discards the entered value; failures in key parsing or encryption only
        // print a stack trace and show a toast.
        return false;
    }
}
