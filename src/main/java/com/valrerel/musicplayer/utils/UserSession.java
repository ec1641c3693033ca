package com.valrerel.musicplayer.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.google.gson.Gson;
import com.valrerel.musicplayer.models.Data;

/**
 * The member record of this install: a user record signed by the vendor and stored in the "user"
 * preference. Only a valid record that has not expired counts as logged in.
 */
public final class UserSession {
    public static boolean loggedIn;
    public static Data.UserData userData = new Data.UserData();

    public static void init(Context context) {
        Data.UserData stored = new Gson().fromJson(AppPreferences.prefs.getString("user", ""), Data.UserData.class);
        userData = stored == null ? new Data.UserData() : stored;
        loggedIn = userData.isValid && !isExpired(userData);
    }

    public static boolean isExpired(Data.UserData data) {
        try {
            return Long.parseLong(data.expired) < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * The device-credential check of the settings lock. A plain stand-in, not a prompt: it asks
     * the KeyguardManager whether the device is secured by a PIN, pattern or password and answers
     * the callback with that Boolean.
     */
    public static void authenticate(Context context, ResultCallback callback) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        callback.onResult(keyguardManager != null && keyguardManager.isDeviceSecure());
    }
}
