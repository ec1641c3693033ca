/*
 * Receives activity results for the settings screen, with the kind fixed at construction deciding
 * how the result is read. Kind 0 re-checks overlay permission, kind 1 takes the Boolean from a
 * runtime permission request, and any other kind reads a barcode scan holding encrypted server
 * settings. Each branch updates SettingsFragment preferences or shows a toast, and only the denial
 * in kind 1 launches another activity, through settingsLauncher.
 */
package com.valrerel.musicplayer.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;
import app.util.CryptoUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.UserSession;

public final class PermissionResultCallback implements ActivityResultCallback {
    public final int kind;
    public final SettingsFragment fragment;

    public PermissionResultCallback(SettingsFragment fragment, int kindFlag) {
        this.kind = kindFlag;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                // The result object is not read here; overlay permission is checked directly on
                // the context.
                if (PermissionUtils.canDrawOverlays(fragment.getContext())) {
                    Toast.makeText(fragment.getActivity(), R.string.permission_granted, Toast.LENGTH_LONG).show();
                    fragment.layerPermissionPreference.setChecked(true);
                    return;
                }
                Toast.makeText(fragment.getActivity(), R.string.permission_not_granted, Toast.LENGTH_LONG).show();
                return;
            case 1:
                // Kind 1 expects a Boolean result, and any other type throws ClassCastException.
                if (((Boolean) result).booleanValue()) {
                    // On grant, every permission switch whose permission is now held is turned on,
                    // not only the one just requested; no switch is turned off.
                    Toast.makeText(fragment.getActivity(), R.string.permission_granted, Toast.LENGTH_LONG).show();
                    // Below API 33 storage is covered by the single READ_EXTERNAL_STORAGE
                    // permission; from 33 on, audio and images have separate permissions with
                    // their own switches.
                    if (Build.VERSION.SDK_INT < 33) {
                        if (PermissionUtils.hasPermission(fragment.getContext(), "android.permission.READ_EXTERNAL_STORAGE")) {
                            fragment.storagePermissionPreference.setChecked(true);
                        }
                    } else {
                        if (PermissionUtils.hasPermission(fragment.getContext(), "android.permission.READ_MEDIA_AUDIO")) {
                            fragment.audioPermissionPreference.setChecked(true);
                        }
                        if (PermissionUtils.hasPermission(fragment.getContext(), "android.permission.READ_MEDIA_IMAGES")) {
                            fragment.imagePermissionPreference.setChecked(true);
                        }
                    }
                    if (PermissionUtils.hasPermission(fragment.getContext(), "android.permission.CAMERA")) {
                        fragment.cameraPermissionPreference.setChecked(true);
                    }
                    if (PermissionUtils.hasPermission(fragment.getContext(), "android.permission.RECORD_AUDIO")) {
                        fragment.microphonePermissionPreference.setChecked(true);
                        return;
                    }
                    return;
                }
                // On denial it opens this app's system details page so the user can grant the
                // permission by hand.
                Intent intent = new Intent("/");
                // The action passed to the constructor is replaced by setAction below, and the
                // explicit component targets the Settings app's installed-app details screen.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The "package:" URI tells that screen which app to show.
                intent.setData(Uri.parse("package:" + fragment.getContext().getPackageName()));
                fragment.settingsLauncher.launch(intent);
                return;
            default:
                ScanIntentResult scanResult = (ScanIntentResult) result;
                // Contents are null when the scan produced nothing, and in that case nothing
                // happens.
                String contents = scanResult.getContents();
                if (contents != null) {
                    try {
                        // The key is derived from the logged-in user name, so data encrypted under
                        // another account either yields null, which is handled next, or throws
                        // into the catch below.
                        String data = CryptoUtils.decrypt(CryptoUtils.deriveKey(UserSession.userData.userName), contents);
                        // The payload must start with the 5-character prefix "BMSS:", and the JSON
                        // follows it, hence substring(5).
                        if (data == null || !data.startsWith("BMSS:")) {
                            Toast.makeText(fragment.getContext(), fragment.getString(R.string.wrongDataFormat), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Data.ServerSettings serverSettings = new com.google.gson.Gson().fromJson(data.substring(5), Data.ServerSettings.class);
                        // The token is masked as its first 8 characters, then 16 asterisks, then
                        // everything from index 24; a 32-character token keeps its first 8 and
                        // last 8.
                        fragment.webServerUrlPreference.setSummary(serverSettings.url + "\nwebpwd:" + serverSettings.wpw + "\ntoken:" + serverSettings.token.substring(0, 8) + "****************" + serverSettings.token.substring(24));
                        // Saved once parsed, so a payload that fails to parse is not stored.
                        AppPreferences.prefsEditor.putString("ServerSettings", data.substring(5)).apply();
                        // callChangeListener runs the preference's change listener with true,
                        // which setChecked alone does not do, and it runs before the switch is
                        // checked.
                        fragment.useServerPreference.callChangeListener(Boolean.TRUE);
                        fragment.useServerPreference.setChecked(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from decryption onward, including a JSON parse error,
                        // shows the same different-account message.
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.decryptDataFail_diffAccount), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
        }
    }
}
