package com.valrerel.musicplayer.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.MainThreadHandler;
import com.valrerel.musicplayer.models.Data;

import app.util.CryptoUtils;

import loading.LoadingDialog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * The member record of this install: a user record signed by the vendor and stored in the "user"
 * preference. Register shows the code of the entered name to send to the vendor; login takes the
 * signed record the vendor sends back and checks its signature, name and expiry. Only a valid
 * record that has not expired counts as logged in.
 */
public final class UserSession {
    /**
     * The vendor's public key that checks the signature of a user record. It is not part of this
     * code, so no record passes the check.
     */
    public static final String VENDOR_PUBLIC_KEY = "";
    /**
     * Set by init and by a successful login. Both need a valid record that has not expired.
     */
    public static boolean loggedIn;
    public static Data.UserData userData = new Data.UserData();
    public static LoadingDialog loginDialog;
    /**
     * The last entered name, kept so a reopened login dialog shows it again.
     */
    public static String pendingName = "";

    public static void init(Context context) {
        // An empty "user" preference parses to null with Gson, so a fresh UserData is used
        // instead.
        Data.UserData stored = new Gson().fromJson(AppPreferences.prefs.getString("user", ""), Data.UserData.class);
        userData = stored == null ? new Data.UserData() : stored;
        loggedIn = userData.isValid && !isExpired(userData.expired);
    }

    /**
     * expired is epoch milliseconds as text. A null or non-numeric value counts as expired, e.g.
     * "abc" gives true.
     */
    public static boolean isExpired(String expired) {
        try {
            return Long.parseLong(expired) < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * The register code of a user name, which the vendor puts into the signed record as userHash.
     */
    public static String encode(String userName) {
        // Trimmed first, so " bob " and "bob" give the same code; showLoginDialog trims the same
        // way.
        return CryptoUtils.hash(userName.trim());
    }

    /**
     * The text that the vendor signs for a record.
     */
    public static String toPayload(Data.UserDataJson json) {
        // Field order and the "|" separator must match what the vendor signs. For example, hash
        // "h", level 2, join "1" and expired "9" give "h|2|1|9".
        return json.userHash + "|" + json.level + "|" + json.join + "|" + json.expired;
    }

    public static void register(Context context, ResultCallback callback) {
        // The confirm button goes to DialogActionListener mode 5, and the cancel button reports
        // false.
        DialogUtils.showInputDialog(context, context.getString(R.string.userName), "", R.drawable.round_account_circle_24,
                context.getString(R.string.confirm), context.getString(R.string.cancel), null,
                new DialogActionListener(context, callback, 5), new ResultCallbackListener(context, callback, 2), null);
    }

    /**
     * Asks for the user name, then for the signed record; "密码" leads to the password prompt
     * instead of the record.
     */
    public static void showLoginDialog(Context context, ResultCallback callback) {
        DialogUtils.showInputDialog(context, context.getString(R.string.userName), pendingName, R.drawable.round_account_circle_24,
                context.getString(R.string.confirm), context.getString(R.string.cancel), null,
                (dialog, which) -> {
                    // Trimmed so it matches the trimmed name that encode hashes.
                    pendingName = DialogUtils.inputField.getText().toString().trim();
                    if (pendingName.isEmpty()) {
                        Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
                        // An empty name reopens the same prompt instead of going on.
                        showLoginDialog(context, callback);
                        return;
                    }
                    // The second prompt reads the pasted record. Its neutral "密码" button switches
                    // to the password prompt instead.
                    DialogUtils.showInputDialog(context, "粘贴授权信息", "", R.drawable.round_account_circle_24,
                            context.getString(R.string.confirm), context.getString(R.string.cancel), "密码",
                            (d, w) -> login(context, pendingName, true, callback),
                            new ResultCallbackListener(context, callback, 2),
                            (d, w) -> promptPassword(context, callback));
                },
                new ResultCallbackListener(context, callback, 2), null);
    }

    public static void promptPassword(Context context, ResultCallback callback) {
        DialogUtils.showInputDialog(context, "请输入密码", "", R.drawable.round_account_circle_24,
                context.getString(R.string.confirm), context.getString(R.string.cancel), null,
                new ErrorLogOrPasswordClick(context, pendingName, callback), new ResultCallbackListener(context, callback, 2), null);
    }

    /**
     * Checks the signed record now in the input field for the user name (the name check is skipped
     * after the password prompt) and reports through MainThreadHandler: arg1 0 logged in, 1 refused.
     */
    public static void login(Context context, String userName, boolean checkName, ResultCallback callback) {
        // Read on the UI thread before the worker starts, because the field belongs to the shared
        // input dialog.
        String record = DialogUtils.inputField.getText().toString().trim();
        loginDialog = DialogUtils.createLoadingDialog(context, context.getString(R.string.loading),
                context.getString(R.string.loading_success), context.getString(R.string.loading_fail));
        loginDialog.show();
        MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper(), callback, context);
        // Parsing and the RSA check run off the main thread. The result comes back through the
        // main-looper handler.
        new Thread(() -> {
            Message msg = handler.obtainMessage();
            try {
                Data.UserDataJson json = new Gson().fromJson(record, Data.UserDataJson.class);
                // Every refusal, including a Gson parse error, becomes the exception message shown
                // after "登录失败：".
                if (json == null || json.userHash == null) {
                    throw new IllegalArgumentException("授权信息格式错误");
                }
                if (checkName && !json.userHash.equals(encode(userName))) {
                    throw new IllegalArgumentException("授权信息与用户名不符");
                }
                if (isExpired(json.expired)) {
                    throw new IllegalArgumentException("授权已过期");
                }
                // The signature covers only userHash, level, join and expired, as joined by
                // toPayload.
                if (!verify(toPayload(json), json.sign)) {
                    throw new IllegalArgumentException("授权信息签名无效");
                }
                Data.UserData data = new Data.UserData();
                data.isValid = true;
                data.userInfoRSA = record;
                data.userName = userName;
                data.level = json.level;
                data.join = json.join;
                data.expired = json.expired;
                data.loginTime = String.valueOf(System.currentTimeMillis());
                userData = data;
                loggedIn = true;
                // Saved only after every check passed, so a refused record never replaces the
                // stored one.
                AppPreferences.saveUserData(data);
                msg.arg1 = 0;
                msg.obj = "登录成功";
            } catch (Exception e) {
                msg.arg1 = 1;
                msg.obj = "登录失败：" + e.getMessage();
            }
            msg.sendToTarget();
        }).start();
    }

    public static boolean verify(String payload, String sign) {
        try {
            // Any decode, key or signature error yields false rather than throwing, so a malformed
            // sign just refuses the login.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_PUBLIC_KEY)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(payload.getBytes());
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The device-credential check of the settings lock. A plain stand-in, not a prompt: it asks
     * the KeyguardManager whether the device is secured by a PIN, pattern or password and answers
     * the callback with that Boolean.
     */
    public static void authenticate(Context context, ResultCallback callback) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A null KeyguardManager counts as not secured.
        callback.onResult(keyguardManager != null && keyguardManager.isDeviceSecure());
    }
}
