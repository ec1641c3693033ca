/*
 * Resets the custom splash picture. It removes the saved path from preferences, deletes the stored
 * image from app storage, and clears the summary shown on the fragment's preference.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Environment;

import androidx.preference.Preference;

import com.valrerel.musicplayer.utils.AppPreferences;

import java.io.File;

public final class ClearSplashPicListener implements Preference.OnPreferenceClickListener {
    public final CustomFragment fragment;

    public ClearSplashPicListener(CustomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // apply() writes the removal asynchronously, so the in-memory preferences change at once
        // but the disk write may finish later.
        AppPreferences.prefsEditor.remove("splashPicPath").apply();
        // The picture is expected under a "custom" entry inside the app's external Pictures
        // directory, which may be either a folder or a single file.
        var dir = new File(fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "custom");
        if (dir.isDirectory()) {
            // A folder is deleted recursively along with everything in it, because File.delete
            // only removes empty directories.
            com.blankj.utilcode.util.FileUtils.delete(dir);
        }
        else if (dir.exists() && dir.isFile()) {
            dir.delete();
        }
        // A null summary hides the old path text, so the preference no longer advertises a picture
        // that has been deleted.
        fragment.splashPicPreference.setSummary(null);
        return false;
    }
}
