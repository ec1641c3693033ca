/*
 * Provides the preference screen for playback tools and maintenance: audio focus, desktop lyrics,
 * sleep timer, play speed, web server, cache folder, and song-list backup and restore.
 * onCreatePreferences binds the screen to the BrownMusic preferences file, looks up each
 * preference, fills in summaries and asks the media session whether a timer is running. It then
 * attaches one listener object per preference. The fragment also listens to the same file, so
 * values changed elsewhere show up in the widgets. moveCacheFolder, showRecoverDialog and
 * backupSonglist are public so other classes can call them, and the three result launchers are
 * registered when the fragment is constructed.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.viewmodels.MyViewModel;
import app.util.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ToolsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The same BrownMusic file the preference screen writes to; this fragment registers itself on
     * it.
     */
    public SharedPreferences preferences;
    public CheckBoxPreference audioFocusPolicyPref;
    public CheckBoxPreference audioFocusPolicy2Pref;
    public Preference showCompatibilityPref;
    public Preference backupActivityPref;
    public Preference backupSonglistPref;
    public Preference cacheFolderPref;
    public Preference clearCachePref;
    public CheckBoxPreference isShowLyricPref;
    public CheckBoxPreference deskLyricLockPref;
    public SeekBarPreference timingPref;
    public SeekBarPreference playSpeedPref;
    public Preference showBarSettingsPref;
    public CheckBoxPreference webServerPref;
    public static final int DEFAULT_TIMING = 0;
    /**
     * Taken from MainActivity's scope, so it is shared with the activity rather than owned by this
     * fragment.
     */
    public MyViewModel myViewModel;
    /**
     * Launchers must be registered before the fragment is created, which is why they are field
     * initializers; all three use FolderPickResultCallback and differ only by the index 0, 1 or 2.
     */
    public final ActivityResultLauncher backupFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FolderPickResultCallback(this, 0));
    public final ActivityResultLauncher cacheFolderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FolderPickResultCallback(this, 1));
    /**
     * The main-looper handler makes onReceiveResult run on the UI thread, where the preference can
     * be changed; a reply without IS_TIMING, or with it false, resets the slider to 0.
     */
    public final ResultReceiver timingReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        public final void onReceiveResult(int resultCode, Bundle resultData) {
            boolean isTiming = resultData.getBoolean("IS_TIMING", false);
            if(!isTiming)timingPref.setValue(0);
        }
    };
    public final ActivityResultLauncher songListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FolderPickResultCallback(this, 2));

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // MainActivity.instance must already be set; the view model comes from the activity's
        // store.
        myViewModel = new ViewModelProvider(MainActivity.instance).get(MyViewModel.class);
        preferences = getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        PreferenceManager preferenceManager = getPreferenceManager();
        // The name and mode must be set before setPreferencesFromResource, so the inflated
        // preferences read and write the BrownMusic file rather than the default one.
        preferenceManager.setSharedPreferencesName("BrownMusic");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.tools_preferences, rootKey);
        audioFocusPolicyPref = findPreference("audioFocusPolicy");
        audioFocusPolicy2Pref = findPreference("audioFocusPolicy2");
        backupSonglistPref = findPreference("backupSonglist");
        backupActivityPref = findPreference("backupActivity");
        cacheFolderPref = findPreference("cacheFolder");
        webServerPref = findPreference("isEnableWebServer");
        isShowLyricPref = findPreference("isShowLyric");
        showCompatibilityPref = findPreference("showCompatibility");
        deskLyricLockPref = findPreference("deskLyricLock");
        timingPref = findPreference("timing");
        playSpeedPref = findPreference("playSpeed");
        showBarSettingsPref = findPreference("showBarSettings");
        // From here on, any change to the file calls onSharedPreferenceChanged, including changes
        // made by the listeners attached below.
        preferences.registerOnSharedPreferenceChangeListener(this);

        cacheFolderPref.setSummary(AppPreferences.getCacheFolder());
        // The second focus option is only revealed when the first is checked; otherwise it keeps
        // the visibility set in the XML.
        if(audioFocusPolicyPref.isChecked()){
            audioFocusPolicy2Pref.setVisible(true);
        }

        //WebServer状态描述
        if(preferences.getBoolean("isEnableWebServer", false)){
            webServerPref.setSummary(AppUtils.getResourceStringOrDefault(R.string.webserver_on_summary).replace("URL", "http://IP:PORT/".replace("IP", com.blankj.utilcode.util.NetworkUtils.getIPAddress(true)).replace("PORT", String.valueOf(8068))));
        }else{
            webServerPref.setSummary(AppUtils.getResourceStringOrDefault(R.string.webserver_off_summary));
        }

        // Asks the media session whether a sleep timer is running; the answer arrives later in
        // timingReceiver.
        myViewModel.musicController.mediaController.sendCommand("IS_TIMING", null, timingReceiver);

        showBarSettingsPref.setOnPreferenceClickListener(new LyricBroadcastListener(this));
        cacheFolderPref.setOnPreferenceClickListener(new CacheFolderPreferenceListener(this));
        audioFocusPolicyPref.setOnPreferenceChangeListener(new ToolsVisibilityChangeListener(this));
        showCompatibilityPref.setOnPreferenceClickListener(new ToolsCompatClickListener(this));
        backupActivityPref.setOnPreferenceClickListener(new OpenSettingsClickListener(this));
        backupSonglistPref.setOnPreferenceClickListener(new BackupPreferenceClickListener(this));
        // clearCachePref is looked up here, before onResume reads it.
        clearCachePref = findPreference("clearCache");
        clearCachePref.setOnPreferenceClickListener(new ManageSpaceClickListener(this));
        webServerPref.setOnPreferenceChangeListener(new WebServerToggleListener(this));
        isShowLyricPref.setOnPreferenceChangeListener(new LyricFloatSwitchListener(this));
        deskLyricLockPref.setOnPreferenceChangeListener(new LyricLockSwitchListener(this));
        timingPref.setOnPreferenceChangeListener(new SleepTimerPreferenceListener(this));
        playSpeedPref.setOnPreferenceChangeListener(new PlaybackSpeedListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Recomputed on every resume, so the size reflects cache changes made while the screen was
        // away, such as clearing or moving it.
        clearCachePref.setSummary(com.blankj.utilcode.util.FileUtils.getSize(AppPreferences.getCacheFolder()));
    }

    /**
     * Switches the cache to path, where "default" means the external app-data folder, and moves
     * the files from the current folder on a background thread while a dialog shows progress.
     */
    public final void moveCacheFolder(String path){
        // old is the resolved current folder, used as the source, while oldSetting is the raw
        // stored value used for rollback.
        String old = AppPreferences.getCacheFolder();
        // The new path is stored before the copy begins; on failure the old one is stored again.
        String oldSetting = AppPreferences.prefs.getString("cacheFolder", "default");
        AppPreferences.prefsEditor.putString("cacheFolder", path).apply();
        String cacheFolder;
        try{
            String basePath = path;
            if(path.equals("default")){
                basePath = com.blankj.utilcode.util.PathUtils.getExternalAppDataPath();
            }
            // The cache always lives in a BMPlayerCache subfolder, so a path of /sdcard/Music
            // gives /sdcard/Music/BMPlayerCache.
            cacheFolder = basePath + "/BMPlayerCache";
            if(com.blankj.utilcode.util.FileUtils.createOrExistsDir(cacheFolder)){
                AlertDialog.Builder AD = new AlertDialog.Builder(getContext());
                // Not cancelable, so the user cannot dismiss it while the move runs.
                AD.setCancelable(false);
                AD.setTitle("移动缓存文件");
                View view = LayoutInflater.from(getContext()).inflate(R.layout.auto_updater, null);
                ProgressBar progressBar = view.findViewById(R.id.progress);
                TextView status = view.findViewById(R.id.txtStatus);
                status.setSingleLine();
                AlertDialog alertDialog = AD
                        .setView(view)
                        .setIcon(R.drawable.round_arrow_circle_down_24)
                        .show();
                // The handler runs on the main looper and receives the dialog, the new setting,
                // the bar and the status line; TaskRunnable runs on a new thread and is handed the
                // handler along with both folders.
                TaskProgressHandler handler = new TaskProgressHandler(this, Looper.getMainLooper(), alertDialog, path, progressBar, status);
                TaskRunnable runnable = new TaskRunnable(cacheFolder, old, handler, 0);
                new Thread(runnable).start();
            }else {
                // If the folder cannot be created, the stored setting and the summary return to
                // the old value; any exception does the same and also shows its details.
                DialogUtils.showMessage(getContext(), "创建文件夹失败，请检查应用文件管理权限情况", null);
                AppPreferences.prefsEditor.putString("cacheFolder", oldSetting).apply();
                cacheFolderPref.setSummary(AppPreferences.getCacheFolder());
            }
        } catch (Exception e) {
            AppPreferences.prefsEditor.putString("cacheFolder", oldSetting).apply();
            cacheFolderPref.setSummary(AppPreferences.getCacheFolder());
            DialogUtils.showExceptionDialog(getContext(),e);
        }
    }

    public final void showRecoverDialog(Data.Backup backup){
        AlertDialog.Builder AD = new AlertDialog.Builder(getContext());
        AD.setTitle(R.string.chooseToRecover);
        AD.setIcon(R.mipmap.ic_launcher);
        List<String> RD = backup.playlistsName;
        // Playlist names become the dialog items; RBT starts all false and is shared by the item
        // listener and the confirm listener, so the confirm step sees what was ticked.
        String [] RDD = RD.toArray(new String[RD.size()]);
        boolean [] RBT = new boolean[RDD.length];
        AD.setMultiChoiceItems(RDD, RBT, new CheckedItemsListener(RBT));
        AD.setPositiveButton(R.string.confirm, new RestoreBackupListener(this, RDD, RBT, backup));
        AD.setNegativeButton(R.string.cancel, new RestoreCancelClickListener());
        AD.create().show();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keeps the widgets in step with changes to the file made from outside this screen; keys
        // not listed here are ignored.
        switch (key) {
            case "timing":
                timingPref.setValue(sharedPreferences.getInt("timing", 0));
                break;
            case "playSpeed":
                // Play speed is read through AppPreferences rather than from the raw entry.
                playSpeedPref.setValue(AppPreferences.getPlaySpeed());
                break;
            case "isEnableWebServer":
                webServerPref.setChecked(sharedPreferences.getBoolean("isEnableWebServer", false));
                if(sharedPreferences.getBoolean("isEnableWebServer", false)){
                    // Builds the same web server summary as onCreatePreferences.
                    webServerPref.setSummary(AppUtils.getResourceStringOrDefault(R.string.webserver_on_summary).replace("URL", "http://IP:PORT/".replace("IP", com.blankj.utilcode.util.NetworkUtils.getIPAddress(true)).replace("PORT", String.valueOf(8068))));
                }else{
                    webServerPref.setSummary(AppUtils.getResourceStringOrDefault(R.string.webserver_off_summary));
                }
                break;
            case "isShowLyric":
                isShowLyricPref.setChecked(sharedPreferences.getBoolean("isShowLyric", false));
                break;
            case "deskLyricLock":
                deskLyricLockPref.setChecked(sharedPreferences.getBoolean("deskLyricLock", false));
                break;
        }
    }

    // 备份歌单
    public final void backupSonglist(String folder) {
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // Turns off HTML escaping before building the serializer.
        gsonBuilder.disableHtmlEscaping();
        Data.Backup backupData = new Data.Backup();
        String toFile = gsonBuilder.create().toJson(backupData);
        String musicName = null;
        try {
            long now = System.currentTimeMillis();
            // Per-thread cache of date formats kept by the time utility
            SimpleDateFormat format = com.blankj.utilcode.util.TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss");
            // Removing ':' and '-' and turning the space into '_' gives a name of the form
            // BrownMusicBackUp_yyyyMMdd_HHmmss.json.
            musicName = "BrownMusicBackUp_" + format.format(new Date(now)).replace(":","").replace("-","").replace(" ","_") + ".json";
            File a = new File(folder);
            // mkdir creates only the last folder level; if a parent is missing, createNewFile
            // throws and the catch reports failure.
            if (!a.exists()){
                a.mkdir();
            }
            File b = new File( folder + File.separator + musicName);
            if (!b.exists()){
                b.createNewFile();
            }
            // Opened in append mode and closed after the single write.
            FileWriter fileWriter = new FileWriter(b,true);
            fileWriter.write( toFile );//写入歌单数据
            fileWriter.close();
        } catch (IOException e) {
            Log.e("FileOperator","ERROR:" + folder);
            // A null name marks the failure for the toast below.
            musicName = null;
            e.printStackTrace();
        }
        if(musicName == null){
            Toast.makeText(getContext(),R.string.backup_fail,Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getContext(), AppUtils.getResourceStringOrDefault(R.string.backup_success) + musicName, Toast.LENGTH_SHORT).show();
        }
    }
}
