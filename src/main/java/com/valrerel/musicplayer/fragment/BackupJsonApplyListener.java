/*
 * Parses user-data JSON typed into a debug preference and signs it with RSA using the private-key
 * preference. It then checks the result with the public key and writes the signed JSON into
 * another preference. Gson is built with HTML escaping off both for parsing and for writing, so
 * characters such as < or = pass through unchanged.
 */
package com.valrerel.musicplayer.fragment;

import android.widget.Toast;

import androidx.preference.Preference;

import com.google.gson.GsonBuilder;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.UserSession;

import app.util.CryptoUtils;

public final class BackupJsonApplyListener implements Preference.OnPreferenceChangeListener {
    public final DebugFragment fragment;

    public BackupJsonApplyListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            Data.UserDataJson userDataJson = gsonBuilder.create().fromJson((String) newValue, Data.UserDataJson.class);
            // Input without a userHash does nothing; a parse error or a crypto failure lands in
            // the catch below and shows its message as a toast.
            if (userDataJson.userHash != null) {
                fragment.rsaEncodeTestPreference.setText(CryptoUtils.rsaEncrypt(UserSession.toPayload(userDataJson), fragment.rsaPrivateKeyPreference.getText()));
                // The decrypt test reads back the ciphertext just stored, so this field shows
                // whether the public key undoes the private-key encryption.
                fragment.rsaDecodeTestPreference.setText(CryptoUtils.rsaDecrypt(fragment.rsaEncodeTestPreference.getText(), fragment.rsaPublicKeyPreference.getText()));
                // Line breaks in the encoded ciphertext are stripped so the sign value is a single
                // line inside the JSON.
                userDataJson.sign = fragment.rsaEncodeTestPreference.getText().replace("\n", "");
                GsonBuilder signedGsonBuilder = new GsonBuilder();
                signedGsonBuilder.disableHtmlEscaping();
                fragment.newUserSignPreference.setText(signedGsonBuilder.create().toJson(userDataJson));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Returning false keeps the typed JSON from being saved; only the derived fields change.
        return false;
    }
}
