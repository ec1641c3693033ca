package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hashes, AES and RSA helpers, and the WebDAV settings checks. Cipher text and keys travel as
 * Base64 text (Base64.DEFAULT, so long values carry line breaks).
 */
public abstract class CryptoUtils {

    /**
     * SHA-256 of the UTF-8 text as 64 lower-case hex digits.
     */
    public static String hash(String text) {
        return toHexString(messageDigest("SHA-256", text));
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String digest(String text) {
        return toHexString(messageDigest("MD5", text));
    }

    /**
     * AES with a 256-bit key made from the key text (its SHA-256); the result is Base64 text.
     */
    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Hashing the key text gives 32 bytes whatever its length, so any key text makes an
        // AES-256 key, and equal texts make equal keys.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(messageDigest("SHA-256", key), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    /**
     * Reverses encrypt: Base64 text in, plain text out. A wrong key throws.
     */
    public static String decrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(messageDigest("SHA-256", key), "AES"));
        // Base64.DEFAULT decoding accepts the line breaks that encrypt's output carries.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * A key typed as Base64 text, decoded to the key text that encrypt and decrypt take.
     */
    public static String parseKey(String base64Key) {
        // Bytes that are not valid UTF-8 turn into U+FFFD, so such a key no longer matches the
        // bytes typed in.
        return new String(Base64.decode(base64Key, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * The key for payloads bound to one user: the same name always gives the same key.
     */
    public static String deriveKey(String userName) {
        // The 64-hex-digit text is then hashed again by encrypt and decrypt to make the AES key.
        return hash(userName);
    }

    /**
     * A new 1024-bit RSA pair; "publicKey" (X.509) and "privateKey" (PKCS#8) as Base64 text.
     */
    public static HashMap<String, String> generateRsaKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With 1024 bits and PKCS#1 padding, rsaEncrypt takes at most 128 - 11 = 117 UTF-8 bytes.
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        HashMap<String, String> keyMap = new HashMap<>();
        keyMap.put("publicKey", Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT));
        keyMap.put("privateKey", Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.DEFAULT));
        return keyMap;
    }

    /**
     * Encrypts (signs) the text with the Base64 private key; the result is Base64 text.
     */
    public static String rsaEncrypt(String text, String privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        // Longer text throws here, because the text is not split into blocks.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    /**
     * Reverses rsaEncrypt with the matching Base64 public key. Any other key throws.
     */
    public static String rsaDecrypt(String text, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * 0 when the WebDAV settings can be used, -1 for a URL that is not http(s), -2 when the user
     * name or the password is empty.
     */
    public static int checkWebDavConfig(String url, String user, String pass) {
        if (url == null || !url.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            return -1;
        }
        // The URL is checked first, so a bad URL with an empty user gives -1, not -2.
        if (user == null || user.equals("") || pass == null || pass.equals("")) {
            return -2;
        }
        return 0;
    }

    public static void saveWebDavConfig(Context context, String url, String subDir, String user, String pass) {
        // A null subfolder is stored as "" because joinUrl throws on a null path. apply() writes
        // in the background, so the toast does not wait for the disk.
        context.getSharedPreferences("BrownMusic", Context.MODE_PRIVATE).edit()
                .putString("webdavUrl", url)
                .putString("webdavSubDir", subDir == null ? "" : subDir)
                .putString("webdavUser", user)
                .putString("webdavPass", pass)
                .apply();
        Toast.makeText(context, "WebDav配置已保存", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a PROPFIND (Depth 0) for the folder with Basic auth and toasts the outcome.
     */
    public static void testConnection(Context context, String url, String subDir, String user, String pass) {
        // The request can finish after the calling screen is gone, so the toasts use the
        // application context.
        Context appContext = context.getApplicationContext();
        // OkHttp runs the callbacks on a background thread, and a toast must be shown from the
        // main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder()
                    .url(joinUrl(url, subDir == null ? "" : subDir) + "/")
                    .method("PROPFIND", null)
                    .header("Depth", "0")
                    .header("Authorization", Credentials.basic(user, pass))
                    .build();
        } catch (IllegalArgumentException e) {
            Toast.makeText(context, "WebDav链接格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> Toast.makeText(appContext, "WebDav连接失败：" + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // The response is closed at once so its connection is released; only the code is
                // needed.
                response.close();
                // 207 Multi-Status is PROPFIND's normal answer, and a plain 200 also counts as
                // success.
                handler.post(() -> Toast.makeText(appContext, code == 207 || code == 200
                        ? "WebDav连接成功" : "WebDav连接失败(" + code + ")", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Joins a base URL and a path with exactly one "/" between them; an empty path gives the base
     * without its trailing "/".
     */
    public static String joinUrl(String url, String path) {
        String base = url.replaceAll("/+$", "");
        String rest = path.replaceAll("^/+", "");
        return rest.equals("") ? base : base + "/" + rest;
    }

    private static byte[] messageDigest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-256, so this is not expected. Wrapping
            // the exception spares the callers a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps each byte to two digits: byte -1 becomes int 255, printed "ff", so
            // the hex length is always twice the byte count.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
