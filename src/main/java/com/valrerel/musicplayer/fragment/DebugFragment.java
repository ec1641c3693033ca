/*
 * Builds a debug settings screen on the "BrownMusic" preferences file. It shows crash and
 * error-log state, cryptography test rows and live views of playback-related keys. The "rsa" group
 * is visible only to a logged-in user of level 0. When either stored RSA key is empty, a new pair
 * is generated and written into the two key rows with newlines and spaces removed. Listener
 * classes handle edits and clicks on the test rows. onSharedPreferenceChanged copies new values of
 * the watched keys into their rows, so the screen follows writes made elsewhere.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UserSession;

import app.util.CryptoUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class DebugFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences sharedPreferences;
    public Preference lastCrashPreference, lastErrorLogPreference, crashMePreference, sniffTestPreference;
    public EditTextPreference newUserPreference, newUserSignPreference, rsaPublicKeyPreference,
            rsaDecodeTestPreference, rsaPrivateKeyPreference, rsaEncodeTestPreference,
            playingListPreference, aesKeyPreference, aesEncodeTestPreference, aesDecodeTestPreference,
            cacheListPreference, sniffTestUrlPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        sharedPreferences = getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName("BrownMusic");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.debug_preferences, rootKey);

        // Session state is read once at creation, and the userData level is read only when logged
        // in because && short-circuits. Logging in or out later has no effect until the screen is
        // rebuilt.
        findPreference("rsa").setVisible(UserSession.loggedIn && UserSession.userData.level == 0);
        newUserPreference = findPreference("newUser");
        newUserSignPreference = findPreference("newUserSign");
        rsaPublicKeyPreference = findPreference("rsa_public_key");
        rsaDecodeTestPreference = findPreference("rsa_decode_test");
        rsaPrivateKeyPreference = findPreference("rsa_private_key");
        rsaEncodeTestPreference = findPreference("rsa_encode_test");
        aesKeyPreference = findPreference("aes_key");
        aesEncodeTestPreference = findPreference("aes_encode_test");
        aesDecodeTestPreference = findPreference("aes_decode_test");
        cacheListPreference = findPreference("cacheList");
        lastCrashPreference = findPreference("lastCrash");
        lastErrorLogPreference = findPreference("lastErrorLog");
        crashMePreference = findPreference("crashMe");
        sniffTestPreference = findPreference("sniffTest");
        sniffTestUrlPreference = findPreference("sniffTestUrl");
        playingListPreference = findPreference("playingList");
        // Shows the stored brief, or the text "null" when none was saved.
        findPreference("lastErrorBrief").setSummary(AppPreferences.prefs.getString("lastErrorBrief", "null"));
        AppPreferences.update();

        // These two summaries are refreshed again by the "lastCrash" branch of
        // onSharedPreferenceChanged.
        lastCrashPreference.setSummary(String.valueOf(sharedPreferences.getBoolean("lastCrash", false)));
        lastErrorLogPreference.setSummary(sharedPreferences.getString("lastErrorLog", "null"));

        // If either key is empty, both are regenerated, so the stored public and private keys
        // always come from the same pair.
        if (sharedPreferences.getString("rsa_private_key", "").equals("") || sharedPreferences.getString("rsa_public_key", "").equals("")) {
            try {
                HashMap<String, String> keyMap = CryptoUtils.generateRsaKeyPair();
                // setText persists each key, so on the next opening both are non-empty and no new
                // pair is generated.
                rsaPublicKeyPreference.setText(keyMap.get("publicKey").replace("\n", "").replace(" ", ""));
                rsaPrivateKeyPreference.setText(keyMap.get("privateKey").replace("\n", "").replace(" ", ""));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        rsaDecodeTestPreference.setOnPreferenceChangeListener(new RsaDecryptTestListener(this));
        rsaEncodeTestPreference.setOnPreferenceChangeListener(new RsaEncryptTestListener(this));
        aesEncodeTestPreference.setOnPreferenceChangeListener(new DebugAesKeyListener(this));
        aesDecodeTestPreference.setOnPreferenceChangeListener(new DebugAesIvListener(this));
        newUserPreference.setOnPreferenceChangeListener(new DebugUserHashListener(this));
        sniffTestPreference.setOnPreferenceClickListener(new DebugCopyClickListener(this));
        newUserSignPreference.setOnPreferenceChangeListener(new BackupJsonApplyListener(this));
        findPreference("decodePrivateKey").setOnPreferenceClickListener(new DebugEncryptListener(this));
        crashMePreference.setOnPreferenceClickListener(new EmptyListPreferenceListener());
        lastErrorLogPreference.setOnPreferenceClickListener(new LogFileClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these five keys are mirrored into rows; every other key is ignored.
        switch (key) {
            case "playOrder":
                // This row is looked up on each change because no field holds it; the same applies
                // to nowId below.
                EditTextPreference playOrderPreference = findPreference("playOrder");
                playOrderPreference.setText(sharedPreferences.getString("playOrder", "0"));
                break;
            case "cacheList":
                cacheListPreference.setText(sharedPreferences.getString("cacheList", "[]"));
                break;
            case "playingList":
                playingListPreference.setText(sharedPreferences.getString("playingList", ""));
                break;
            case "nowId":
                EditTextPreference nowIdPreference = findPreference("nowId");
                nowIdPreference.setText(sharedPreferences.getString("nowId", "0"));
                break;
            case "lastCrash":
                // Both rows are refreshed together, matching how they are set up in
                // onCreatePreferences.
                lastCrashPreference.setSummary(String.valueOf(sharedPreferences.getBoolean("lastCrash", false)));
                lastErrorLogPreference.setSummary(sharedPreferences.getString("lastErrorLog", "null"));
                break;
        }
    }
}
