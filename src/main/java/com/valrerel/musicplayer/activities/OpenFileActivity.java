/*
 * Opens an audio file handed to the app by a VIEW intent. onCreate turns the intent's Uri into a
 * file path, starts MusicService, and builds an InfoFragment whose "path" argument is that path.
 * showFragmentAndPlay then shows the fragment and binds the play button to the same path. Both
 * steps need read access to audio, so the fragment is shown at once if the permission is held;
 * otherwise permissionLauncher asks for it, and its ActivityResultHandler receives the answer.
 */
package com.valrerel.musicplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.PlayClickListener;
import app.playback.SongListStore;
import app.util.AppUtils;

import com.blankj.utilcode.util.FileUtils;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.InfoFragment;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.PermissionUtils;

import app.core.ErrorMsgHolder;

public class OpenFileActivity extends AppCompatActivity {
    public final static int NO_REQUEST = 0;

    public String filePath;
    public InfoFragment infoFragment;

    public Song song;

    /**
     * Both launchers are registered in field initialisers, which run while the activity is
     * constructed and before it starts, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher<Intent> startActivityLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ErrorMsgHolder(12, OpenFileActivity.this));

    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new ActivityResultHandler(9, OpenFileActivity.this));

    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * This relies on onCreate having set infoFragment and filePath first.
     */
    public final void showFragmentAndPlay() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.replace(R.id.fragment_container, infoFragment);
        beginTransaction.commit();
        String path = filePath;
        findViewById(R.id.play).setOnClickListener(new PlayClickListener(this, path));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(OpenFileActivity.this);
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(OpenFileActivity.this);
        AppUtils.applyStatusBarTextColor(OpenFileActivity.this);
        setContentView(R.layout.activity_open_music_file);
        AppPreferences.init(getApplication());
        SongListStore.refresh();
        Intent intent = getIntent();
        String action = intent.getAction();
        // filePath holds the text "null" unless a VIEW intent supplies a path; for other actions
        // the bundle stays empty.
        filePath = "null";
        Bundle bundle = new Bundle();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                // getScheme and getHost may return null (a file:// URI has no host), and Log.e
                // throws on a null message.
                Log.e("OpenMusicFile", String.valueOf(data.getScheme()));
                Log.e("OpenMusicFile", String.valueOf(data.getHost()));
                // getPort returns -1 when the Uri has no port, and appending "" turns the number
                // into the log message.
                Log.e("OpenMusicFile", data.getPort() + "");
                filePath = data.getPath();
                Log.e("OpenMusicFile", filePath);
                // When the Uri's path names no existing file, as with a content Uri,
                // UriUtils.uri2File resolves the Uri to a file and its absolute path is used
                // instead.
                if (!FileUtils.isFileExists(
                        filePath)) {
                    filePath = com.blankj.utilcode.util.UriUtils.uri2File(data).getAbsolutePath();
                }
                Log.e("OpenMusicFile", filePath);
                String substring;
                // The 20-character prefix "/storage/emulated/0/" is replaced with "/sdcard/", so
                // "/storage/emulated/0/Music/a.mp3" becomes "/sdcard/Music/a.mp3".
                if (filePath.startsWith("/storage/emulated/0/")) {
                    substring = filePath;
                    filePath =
                            "/sdcard/" + substring.substring(20);
                }
                bundle.putString("path", filePath);
            } else {
                // A VIEW intent without data leaves nothing to play, so the activity closes before
                // the service is started.
                finish();
                return;
            }
        }
        Intent intent2 = new Intent(this, MusicService.class);
        startService(intent2);
        setContentView(R.layout.activity_open_music_file);
        infoFragment = new InfoFragment();
        infoFragment.setArguments(bundle);
        Log.e("OpenMusicFile", bundle.toString());
        // Below Android 13, reading audio files needs READ_EXTERNAL_STORAGE; from TIRAMISU on, the
        // narrower READ_MEDIA_AUDIO permission is checked instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String auth = "android.permission.READ_EXTERNAL_STORAGE";
            String auth2 = auth;
            if (!PermissionUtils.hasPermission(
                    this, auth)) {
                PermissionUtils.requestPermission(
                        this, auth2, permissionLauncher);
            } else {
                showFragmentAndPlay();
            }
        } else {
            String str2 = "android.permission.READ_MEDIA_AUDIO";
            if (!PermissionUtils.hasPermission(
                    this, str2)) {
                PermissionUtils.requestPermission(
                        this, str2, permissionLauncher);
            } else {
                showFragmentAndPlay();
            }
        }
    }
}
