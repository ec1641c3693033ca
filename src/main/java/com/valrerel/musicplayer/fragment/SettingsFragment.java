/*
 * Builds the app's settings screen from R.xml.root_preferences, stored in the private "BrownMusic"
 * preferences file, and keeps it in step with runtime state. onCreatePreferences looks up every
 * preference, fills in summaries (masked WebDAV password, partly hidden server token, list of
 * granted permissions), hides rows that do not apply, and hands the fragment to helper listener
 * classes that react to clicks and changes. The four result launchers are created as fields so the
 * helpers can start activities, permission requests and QR scans through them.
 * showServerSettingDialog builds the server connection dialog, and onSharedPreferenceChanged and
 * onResume refresh summaries after the screen is built.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.ConfirmClickListener;
import com.valrerel.musicplayer.utils.ConnectServerClickListener;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.DismissListener;
import com.valrerel.musicplayer.utils.InviteWatcher;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.RegisterClickListener;
import com.valrerel.musicplayer.utils.ScanQrClickListener;
import com.valrerel.musicplayer.utils.ServerUrlWatcher;
import com.valrerel.musicplayer.utils.UploadTaskManager;
import app.core.ErrorMsgHolder;
import app.util.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Public constant not read anywhere in this class.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Handle on the "BrownMusic" file, set in onCreatePreferences and used there to register this
     * fragment for change callbacks.
     */
    public SharedPreferences sharedPreferences;
    public  CheckBoxPreference storagePermissionPreference;         // 存储区读写权限
    public  CheckBoxPreference audioPermissionPreference;           // 读取音频权限
    public  CheckBoxPreference imagePermissionPreference;           // 读取图片权限
    public  CheckBoxPreference microphonePermissionPreference;      // 录音权限
    public  CheckBoxPreference layerPermissionPreference;           // 悬浮窗权限
    public  CheckBoxPreference cameraPermissionPreference;          // 相机权限
    public  CheckBoxPreference maxCacheSizePreference;              // 以最大缓存音乐
    public  CheckBoxPreference useServerPreference;                    // 是否使用服务器
    public  CheckBoxPreference serverAdminModePreference;              // 是否服务器管理员模式
    public  EditTextPreference customNetEaseApiPreference;          // 自定义网易云api
    public  EditTextPreference netEaseUidPreference;                // 网易云用户id
    public  EditTextPreference netEaseCookiePreference;             // 网易云用户token
    public  EditTextPreference biliUidPreference;                 // 哔哩哔哩用户id
    public  EditTextPreference biliCookiePreference;              // 哔哩哔哩用户token
    public  Preference getNetEaseListPreference;                    // 获取NetEase歌单
    public  Preference deleteNetEaseListPreference;                 // 移除NetEase用户歌单
    public  Preference getBiliListPreference;                 // 获取BiliBili歌单
    public  Preference deleteBiliListPreference;              // 移除BiliBili用户歌单
    public  EditTextPreference webdavUrlPreference;                 // webdav地址
    public  EditTextPreference webdavUserPreference;                // webdav用户
    public  EditTextPreference webdavPassPreference;                // webdav密码
    public  EditTextPreference webdavSubDirPreference;              // webdav子目录
    public   Preference webServerUrlPreference;                      // 服务器地址
    public   Preference getWebDavListPreference;                    // 获取WebDav
    public   Preference deleteWebDavListPreference;                 // 移除WebDav
    public   Preference taskActivityPreference;                       // 上传任务
    public   Preference testWebDavPreference;                       // 测试WebDav设置
    public   Preference autoRunPreference;                          // 自动运行
    public   Preference gotoAppDetailsPreference;                   // 获取app权限

    /**
     * The launchers are created in field initializers because registerForActivityResult must be
     * called before the fragment reaches STARTED. This one starts an activity and hands its result
     * to ErrorMsgHolder.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ErrorMsgHolder(17, this));

    /**
     * This launcher and the next two share PermissionResultCallback, and each passes a different
     * integer along with the fragment.
     */
    public final ActivityResultLauncher<Intent> overlayPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback(this, 0));

    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 1));

    /**
     * Launches the ZXing scanner. showServerSettingDialog passes it to ScanQrClickListener for the
     * dialog's import button.
     */
    public final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(), new PermissionResultCallback(this, 2));


    /**
     * Setting the manager's file name and mode before inflating the XML makes every preference
     * read and write the same "BrownMusic" file that this fragment listens to. Without that, edits
     * would go to the default file and onSharedPreferenceChanged would not see them. All later
     * lookups assume the XML defines each key, because the results are used without null checks.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        sharedPreferences = getContext().getSharedPreferences("BrownMusic", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        getPreferenceManager().setSharedPreferencesName("BrownMusic");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.root_preferences, rootKey);          // 获得xml文件的内容
        // 获得权限
        storagePermissionPreference = findPreference("storage_permission");
        audioPermissionPreference = findPreference("audio_permission");
        imagePermissionPreference = findPreference("image_permission");
        layerPermissionPreference = findPreference("layer_permission");
        cameraPermissionPreference = findPreference("camera_permission");
        microphonePermissionPreference = findPreference("microphone_permission");
        // 其它属性
        maxCacheSizePreference = findPreference("isMaxCacheSize");
        customNetEaseApiPreference = findPreference("customNetEaseApi");
        deleteNetEaseListPreference = findPreference("deleteNetEaseList");
        getNetEaseListPreference = findPreference("getNetEaseList");
        deleteBiliListPreference = findPreference("deleteBiliList");
        getBiliListPreference = findPreference("getBiliList");
        deleteWebDavListPreference = findPreference("deleteWebDavList");
        getWebDavListPreference = findPreference("getWebDavList");
        netEaseUidPreference = findPreference("netEaseUid");
        netEaseCookiePreference = findPreference("netEaseCookie");
        biliUidPreference = findPreference("biliUid");
        biliCookiePreference = findPreference("biliCookie");
        autoRunPreference = findPreference("autoRun");
        testWebDavPreference = findPreference("testWebDav");
        webdavUrlPreference = findPreference("webdavUrl");
        webdavUserPreference = findPreference("webdavUser");
        webdavPassPreference = findPreference("webdavPass");
        // The summary shows one asterisk per character of the stored password, so "abc12" becomes
        // "*****". The length leaks, but the text does not.
        StringBuilder stringBuilder = new StringBuilder("");
        for(int i = 0; i < webdavPassPreference.getText().length(); i++) {
            stringBuilder.append("*");
        }
        webdavPassPreference.setSummary(stringBuilder.toString());
        webdavSubDirPreference = findPreference("webdavSubDir");
        useServerPreference = findPreference("isUseServer");
        // Looked up but not used further in this method.
        CheckBoxPreference useWebDavPreference = findPreference("isUseWebDav");
        serverAdminModePreference = findPreference("isServerAdminMode");
        taskActivityPreference = findPreference("taskActivity");
        gotoAppDetailsPreference = findPreference("gotoAppDetails");
        webServerUrlPreference = findPreference("WebServerUrl");

        // Fills the upload counts once at creation. onResume repeats this so the counts are fresh
        // after returning from another screen.
        updateTaskActivitySummary();

        Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
        // The token line runs only when a token is stored. It shows the first 8 characters, 16
        // stars and everything from index 24 on, so a 32-character token shows 8 + 16 + 8
        // characters. Any token shorter than 24 characters would make substring throw. The
        // admin-mode checkbox is shown only when the stored level is 0.
        if(!serverSettings.token.equals("")) {
            webServerUrlPreference.setSummary(serverSettings.url + "\n" + "webpwd:" + serverSettings.wpw + "\n" + "token:" + serverSettings.token.substring(0, 8) + "****************" + serverSettings.token.substring(24));
            serverAdminModePreference.setVisible(serverSettings.level == 0);
        }

        // 已授予的权限不再显示，并汇总到摘要中
        String permissionsSummary = "已获得权限：";
        // Each granted permission has its checkbox ticked and hidden, and its name is added to
        // this summary. Checkboxes that stay visible are the ones still to be granted.
        if(PermissionUtils.canDrawOverlays(getContext())) {
            layerPermissionPreference.setChecked(true);
            layerPermissionPreference.setVisible(false);
            permissionsSummary += "悬浮窗 ";
        }
        // Below Android 13 only the broad storage permission applies, so the media rows are
        // hidden. On 13 and later, READ_MEDIA_AUDIO and READ_MEDIA_IMAGES replace it and the
        // storage row is hidden instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                storagePermissionPreference.setChecked(true);
                storagePermissionPreference.setVisible(false);
                permissionsSummary += "外部存储 ";
            }
            audioPermissionPreference.setVisible(false);
            imagePermissionPreference.setVisible(false);
        } else {
            if (PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_MEDIA_AUDIO)) {
                audioPermissionPreference.setChecked(true);
                audioPermissionPreference.setVisible(false);
                permissionsSummary += "读取音频 ";
            }
            if (PermissionUtils.hasPermission(getContext(),Manifest.permission.READ_MEDIA_IMAGES)) {
                imagePermissionPreference.setChecked(true);
                imagePermissionPreference.setVisible(false);
                permissionsSummary += "读取图片 ";
            }
            storagePermissionPreference.setVisible(false);
        }
        if (PermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            cameraPermissionPreference.setChecked(true);
            cameraPermissionPreference.setVisible(false);
            permissionsSummary += "相机 ";
        }
        if (PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            microphonePermissionPreference.setChecked(true);
            microphonePermissionPreference.setVisible(false);
            permissionsSummary += "录音 ";
        }

        // 电池优化
        Context context = getContext();
        // Battery-optimization exemption is only reported in the summary. It has no checkbox here,
        // and the autoRun row handles the request.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                permissionsSummary += "电池优化 ";
            }
        }

        // Comparing against the bare prefix detects that nothing was added. In that case the
        // summary from the XML stays.
        if(!permissionsSummary.equals("已获得权限："))
            gotoAppDetailsPreference.setSummary(permissionsSummary);

        // The cache size field starts visible only when "isMaxCacheSize" is checked.
        findPreference("maxCacheSize").setVisible(maxCacheSizePreference.isChecked());
        // The NetEase and Bilibili groups are shown only when AppPreferences.isApiLevelOk accepts
        // 'N' and 'B' respectively.
        findPreference("netc").setVisible(AppPreferences.isApiLevelOk('N'));
        findPreference("bili").setVisible(AppPreferences.isApiLevelOk('B'));
        maxCacheSizePreference.setOnPreferenceChangeListener(new MaxCacheVisibilityListener(this));
        getWebDavListPreference.setOnPreferenceClickListener(new WebDavLoginListener(this));
        deleteWebDavListPreference.setOnPreferenceClickListener(new CacheClearListener(this));
        deleteNetEaseListPreference.setOnPreferenceClickListener(new ReloadPreferenceListener(this));
        deleteBiliListPreference.setOnPreferenceClickListener(new SettingsClickListener(this));
        getNetEaseListPreference.setOnPreferenceClickListener(new NetEaseLoginClickListener(this));
        getBiliListPreference.setOnPreferenceClickListener(new FavListClickListener(this));
        // The lock toggle and unlock entry get listeners only on Android 11 and later. On older
        // versions the lock row is hidden below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            findPreference("isLockSettings").setOnPreferenceChangeListener(new PreferenceChangeListener(this));
            findPreference("unLockSettings").setOnPreferenceClickListener(new BackupClickListener(this));
        }
        // This branch runs when the device is below Android 11 or the lock flag is off. It hides
        // the unlock entry and enables the account, cookie, WebDAV and server rows, and it gives
        // the two cookie fields a summary that shows their stored text. When the lock is on
        // (Android 11+), none of these setEnabled or summary-provider calls run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !AppPreferences.prefs.getBoolean("isLockSettings", false)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                findPreference("isLockSettings").setVisible(false);
            else
                findPreference("isLockSettings").setVisible(true);

            findPreference("unLockSettings").setVisible(false);
            serverAdminModePreference.setEnabled(true);
            webdavPassPreference.setEnabled(true);
            webdavUrlPreference.setEnabled(true);
            webdavUserPreference.setEnabled(true);
            webdavSubDirPreference.setEnabled(true);
            webServerUrlPreference.setEnabled(true);
            netEaseUidPreference.setEnabled(true);
            netEaseCookiePreference.setEnabled(true);
            netEaseCookiePreference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
            biliUidPreference.setEnabled(true);
            biliCookiePreference.setEnabled(true);
            biliCookiePreference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        }
        testWebDavPreference.setOnPreferenceClickListener(new WebDavTestClickListener(this));
        customNetEaseApiPreference.setOnPreferenceChangeListener(new CustomNetEaseApiChangeListener(this));
        taskActivityPreference.setOnPreferenceClickListener(new OpenTaskPreferenceClickListener(this));
        webServerUrlPreference.setOnPreferenceClickListener(new AccountQrPreferenceClickListener(this));
        autoRunPreference.setOnPreferenceClickListener(new BatteryOptimizationClickListener(this));
        gotoAppDetailsPreference.setOnPreferenceClickListener(new OpenAppDetailsClickListener(this));
        storagePermissionPreference.setOnPreferenceChangeListener(new StoragePermissionToggleListener(this));
        audioPermissionPreference.setOnPreferenceChangeListener(new MediaAudioPermissionToggleListener(this));
        imagePermissionPreference.setOnPreferenceChangeListener(new MediaImagesPermissionListener(this));
        cameraPermissionPreference.setOnPreferenceChangeListener(new CameraPermissionListener(this));
        microphonePermissionPreference.setOnPreferenceChangeListener(new AudioPermissionPreferenceListener(this));
        layerPermissionPreference.setOnPreferenceChangeListener(new OverlayPermissionPreferenceListener(this));
        // DelayedRestartPreferenceListener is the only listener here built without a reference to
        // this fragment.
        serverAdminModePreference.setOnPreferenceChangeListener(new DelayedRestartPreferenceListener());
        useServerPreference.setOnPreferenceChangeListener(new ServerToggleListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes upload counts each time the fragment becomes visible again.
        updateTaskActivitySummary();
    }

    /**
     * Looks the preference up again instead of trusting the field. It swaps "%d1" in the string
     * resource for the uploading count and "%d2" for the completed count, so counts 3 and 5 give
     * the template with 3 and 5 filled in. Any exception, for example from calling this when the
     * preference cannot be found, is ignored and the old summary stays.
     */
    public final void updateTaskActivitySummary() {
        try {
            taskActivityPreference = findPreference("taskActivity");
            taskActivityPreference.setSummary(getString(R.string.taskActivitySummary).replace("%d1", String.valueOf(UploadTaskManager.getUploadingCount())).replace("%d2", String.valueOf(UploadTaskManager.getCompletedCount())));
        } catch (Exception e) {

        }
    }

    /**
     * Inflates the server dialog and wires its controls. serverSettings is a single object shared
     * by the text watchers and the connect, register and confirm listeners, so what one of them
     * writes into it is seen by the others.
     */
    public final void showServerSettingDialog() {
        Context context = getContext();
        Data.ServerSettings serverSettings = AppPreferences.getServerSettings();
        // The confirm listener is given this wrapper instead of the fragment itself.
        SettingsFragmentRef settingsFragmentRef = new SettingsFragmentRef(this);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_server_setting, null);
        LinearLayout edit_setting = (LinearLayout) view.findViewById(R.id.edit_setting);
        LinearLayout loading_l = (LinearLayout) view.findViewById(R.id.loading_l);
        LinearLayout serverInfo_l = (LinearLayout) view.findViewById(R.id.serverInfo_l);
        LinearLayout inviteCode_l = (LinearLayout) view.findViewById(R.id.serverInviteCode_l);
        TextView serverInfo = (TextView) view.findViewById(R.id.serverInfo);
        TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
        EditText serverUrl = (EditText) view.findViewById(R.id.serverUrl);
        EditText serverInviteCode = (EditText) view.findViewById(R.id.serverInviteCode);
        ImageView dialog_button_import = (ImageView) view.findViewById(R.id.dialog_button_import);
        TextView dialog_button_confirm = (TextView) view.findViewById(R.id.dialog_button_confirm);
        TextView dialog_button_cancel = (TextView) view.findViewById(R.id.dialog_button_cancel);
        ImageView connectServer = (ImageView) view.findViewById(R.id.connectServer);
        ImageView register = (ImageView) view.findViewById(R.id.register);
        // Confirm starts disabled, and ConnectServerClickListener is handed the button. Dark mode
        // type 2 picks the light-grey popup background and 1 the white one. Any other value
        // follows the system night mode.
        dialog_button_confirm.setEnabled(false);

        // DarkMode
        switch (AppPreferences.getDarkModeType()) {
            case 2:
                edit_setting.setBackgroundResource(R.drawable.popup_full_ligthgrey);
                break;
            case 1:
                edit_setting.setBackgroundResource(R.drawable.popup_full_white);
                break;
            default:    // 跟随系统
                if(AppUtils.isNightModeEnabled(context))
                    edit_setting.setBackgroundResource(R.drawable.popup_full_ligthgrey);
                else
                    edit_setting.setBackgroundResource(R.drawable.popup_full_white);
                break;
        }

        // The URL field is filled before its watcher is attached, so pre-filling does not trigger
        // the watcher.
        serverUrl.setText(serverSettings.url);
        serverUrl.addTextChangedListener(new ServerUrlWatcher(serverSettings));
        serverInviteCode.addTextChangedListener(new InviteWatcher(serverSettings));
        ConnectServerClickListener connectClickListener = new ConnectServerClickListener(serverSettings, connectServer, serverUrl, loading_l, serverInfo_l, serverInfo, context, inviteCode_l, serverInviteCode, dialog_button_confirm);
        connectServer.setOnClickListener(connectClickListener);
        register.setOnClickListener(new RegisterClickListener(loadingText, register, serverInviteCode, serverUrl, loading_l, serverInfo_l, connectServer, serverInfo, serverSettings));
        dialog_button_confirm.setOnClickListener(new ConfirmClickListener(connectServer, serverUrl, loadingText, loading_l, serverInfo_l, serverSettings, context, settingsFragmentRef, serverInfo, register, serverInviteCode));
        dialog_button_cancel.setOnClickListener(new DismissListener());
        // The import icon starts a QR scan through scanLauncher, so the result arrives in the
        // PermissionResultCallback created with 2.
        dialog_button_import.setOnClickListener(new ScanQrClickListener(scanLauncher, 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The dialog is kept in the static DialogUtils.dialog field instead of a local, so it can
        // be reached outside this method. A later call overwrites it.
        DialogUtils.dialog = builder.create();
        // A transparent window background lets the rounded popup drawable set above show as the
        // visible frame.
        DialogUtils.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置背景为透明
        DialogUtils.dialog.setCanceledOnTouchOutside(false); // 设置点击空白区域不消失
        DialogUtils.dialog.show();
    }

    /**
     * Called for every write to the "BrownMusic" file. Only two keys trigger an action, and every
     * other key falls through to the empty default.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            // Re-masks the password summary with one asterisk per character after the value
            // changes. Any failure leaves the previous summary as it was.
            case "webdavPass":
                try {
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(int i = 0; i < webdavPassPreference.getText().length(); i++) {
                        stringBuilder.append("*");
                    }
                    webdavPassPreference.setSummary(stringBuilder.toString());
                } catch (Exception e) {

                }
                break;
            case "isLockSettings":
                // Re-reads the lock flag from AppPreferences.prefs and pushes it into the
                // checkbox, so the row matches the value even when it was written somewhere other
                // than this checkbox. Errors, such as the row being absent, are ignored.
                try {
                    ((CheckBoxPreference) findPreference("isLockSettings")).setChecked(AppPreferences.prefs.getBoolean("isLockSettings", false));
                } catch (Exception e) {

                }
                break;
            default:
        }
    }
}
