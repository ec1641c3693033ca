/*
 * Builds a customisation settings screen on the private "BrownMusic" preferences file and connects
 * its rows to listener classes. Picking a splash picture goes through an activity-result launcher,
 * which re-encodes the chosen image as a PNG under the app's external pictures folder and stores
 * its path under "splashPicPath". At creation the random-theme option is unlocked either from a
 * stored flag or by finding three other packages installed. The "useRandomThemeType" row is shown
 * only while that option is checked. The launcher is a field initializer because activity-result
 * registration is only allowed before the fragment is created.
 */
package com.valrerel.musicplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import com.blankj.utilcode.util.FileUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UpdateChecker;
import com.valrerel.musicplayer.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

public class CustomFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_INDEX = 0;
    public SharedPreferences preferences;
    public ListPreference darkModePreference;
    public Preference splashPicPreference, viewSplashPicPreference, clearLocalSplashPreference;
    public CheckBoxPreference viewPagerPolicyPreference, useRandomThemeTypePreference, enableRandomThemeTypePreference;

    /**
     * Receives the result of the image picker. Only RESULT_OK with a readable picture Uri writes
     * custom/0.png and stores its path; anything else is dropped.
     */
    public final ActivityResultLauncher startActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
            // Cancelled or failed picks return other codes and leave the stored path and summary
            // as they were.
            if (result.getResultCode() == Activity.RESULT_OK) {
                try {
                    assert result.getData() != null;
                    // requireNonNull throws if the result carries no Intent; the catch below
                    // swallows that, so nothing is saved.
                    Uri uri = Objects.requireNonNull(result.getData()).getData();
                    // decodeStream returns null for content it cannot decode, and the null check
                    // below then skips writing.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(uri));
                    if (bitmap != null) {
                        // The file name is fixed, so each new pick overwrites the previous picture
                        // instead of adding another file.
                        File picFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "custom/0.png");
                        // Creates the custom folder on first use; opening the output stream would
                        // fail if the parent directory were missing.
                        FileUtils.createOrExistsDir(picFile.getParentFile());
                        FileOutputStream out = new FileOutputStream(picFile);
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        // apply() writes to disk asynchronously, and the summary update below does
                        // not wait for it.
                        preferences.edit().putString("splashPicPath", picFile.getAbsolutePath()).apply();
                        splashPicPreference.setSummary(picFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    /**
     * Returns true only when the package exists and its application class name equals the expected
     * string. A missing package raises NameNotFoundException, which is caught here and gives
     * false.
     */
    public static boolean isMusicPlayerInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null && packageInfo.applicationInfo.className.equals("com.valrerel.musicplayer.MusicPlayer"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        preferences = getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        PreferenceManager preferenceManager = getPreferenceManager();
        // Pointing the PreferenceManager at the same file name and mode makes the inflated rows
        // read and write the same store as the preferences field.
        preferenceManager.setSharedPreferencesName("BrownMusic");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        // Must come after the name and mode setters, because rows bind to their storage when they
        // are inflated.
        setPreferencesFromResource(R.xml.custom_preferences, rootKey);

        ListPreference splashTypePreference = findPreference("splashType");
        ListPreference themeTypePreference = findPreference("themeType");
        darkModePreference = findPreference("darkModeType");
        splashPicPreference = findPreference("splashPicPath");
        viewSplashPicPreference = findPreference("viewSplashPic");
        clearLocalSplashPreference = findPreference("clearLocalSplash");
        CheckBoxPreference isNewAppearancePreference = findPreference("isNewAppearance");
        CheckBoxPreference isNeedFastStartPreference = findPreference("isNeedFastStart");
        CheckBoxPreference refreshListPreference = findPreference("refreshWhenListSizeNotMatch");
        viewPagerPolicyPreference = findPreference("viewPagerPolicy");
        SeekBarPreference countDownPreference = findPreference("countDownSecond");
        useRandomThemeTypePreference = findPreference("useRandomThemeType");
        enableRandomThemeTypePreference = findPreference("enableRandomThemeType");

        // Once this stored flag is true, the package checks below are skipped on every later
        // opening.
        boolean isUnlock = AppPreferences.prefs.getBoolean("enableRandomThemeType", false);
        if (!isUnlock) {
            // Unlocked once all three player builds are installed
            isUnlock = isMusicPlayerInstalled(getContext(), "com.valrerel.brownmusic");
            // Each check runs only if the previous ones passed, because && short-circuits.
            isUnlock = isUnlock && isMusicPlayerInstalled(getContext(), "com.valrerel.brownmusic.mpvl");
            isUnlock = isUnlock && isMusicPlayerInstalled(getContext(), "com.kugou.android.lite");
            if (isUnlock) {
                // The message appears only on the opening that first finds all three packages
                // while the stored flag is still false.
                DialogUtils.showMessage(this.getContext(), "恭喜你集齐综音的所有版本，现已解锁随机主题模式！", new PreferenceDialog());
            }
        }
        // setChecked persists the value, so an unlock found by the package checks is kept for
        // later openings.
        enableRandomThemeTypePreference.setChecked(isUnlock);

        // Sets the initial visibility; the change listener below keeps it in step with the
        // checkbox afterwards.
        useRandomThemeTypePreference.setVisible(enableRandomThemeTypePreference.isChecked());

        if (UpdateChecker.greyMode)
            findPreference("disableBlack").setVisible(true);

        // newValue is the pending checkbox state; returning true lets the change be saved.
        enableRandomThemeTypePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            useRandomThemeTypePreference.setVisible((Boolean) newValue);
            return true;
        });


        File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "custom");
        // The literal "null" is the default meaning no path was saved, so the summary changes only
        // if the custom folder exists and a real path is stored.
        if ((file.exists() || FileUtils.isFileExists(file.getAbsolutePath())) && !preferences.getString("splashPicPath", "null").equals("null"))
            splashPicPreference.setSummary(preferences.getString("splashPicPath", "null"));

        darkModePreference.setOnPreferenceChangeListener(new NightModeChangeListener());
        splashPicPreference.setOnPreferenceClickListener(new ImagePickClickListener(this));
        viewPagerPolicyPreference.setOnPreferenceChangeListener(new UserInputToggleListener());
        viewSplashPicPreference.setOnPreferenceClickListener(new PreviewClickListener(this));
        clearLocalSplashPreference.setOnPreferenceClickListener(new ClearSplashPicListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a null key is rejected; no key triggers an update on this screen.
        Objects.requireNonNull(key);
    }
}
