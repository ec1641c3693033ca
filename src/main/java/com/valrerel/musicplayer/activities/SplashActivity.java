/*
 * Runs the launch screen: onCreate installs the system splash screen, then either calls
 * initialize() at once or, if the information-use agreement has not been accepted, shows a confirm
 * dialog whose two AgreementDialogListener instances take over. initialize() starts AppCenter,
 * records a one-time UUID event, applies the theme and sets the layout. The first onResume that
 * finds the counter view while counterText is still null posts bindViewsAndCheck(). That method
 * binds the views, handles a leftover update package, records version upgrades, and checks the
 * stored server config. Depending on the config and its age, it refreshes the config, shows a
 * disabled notice, starts a forced update download, or calls startCountDown(), which starts
 * MusicService and a BackgroundTimerThread holding this activity.
 */
package com.valrerel.musicplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.splashscreen.SplashScreen;

import com.blankj.utilcode.util.FileUtils;
import com.valrerel.musicplayer.utils.OwnerHandler;
import com.blankj.utilcode.util.PathUtils;
import com.google.android.material.card.MaterialCardView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UpdateChecker;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.UserSession;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import app.listeners.AgreementDialogListener;
import app.listeners.BackgroundTimerThread;
import app.listeners.MultiLongClickListener;
import app.listeners.SplashClickListener;
import app.listeners.UpdateConfigCallback;

import app.playback.SongListStore;

import app.util.AppUtils;

import loading.LoadingDialog;

import java.io.File;
import java.util.HashMap;

/**
 * SplashActivity: 启动页面
 * 显示应用启动画面
 * 进行初始化操作
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Timer thread owned by startCountDown(); each call replaces it, interrupting the previous one
     * first if it is still running.
     */
    public BackgroundTimerThread countDownThread;
    /**
     * Starts at 2; startCountDown() overwrites it with 0 for fast start or with the stored
     * "countDownSecond" preference before the timer thread is created.
     */
    public int countDownSecond = 2; // 倒计时秒数
    //控件
    public TextView counterText;
    /**
     * Bound in bindViewsAndCheck(); startCountDown() and showActionCards() both dereference these,
     * so neither may run before binding.
     */
    public MaterialCardView skipCard, refreshCard, feedbackCard, websiteCard;
    public final boolean initialized = true;
    public static int initMarker;
    // 是否为预览模式
    public boolean preview = false;

    // 启动页面不响应返回键
    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void finish() {
        // The zero animations are applied right after super.finish(), so closing this screen plays
        // no exit transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    //方法:初始化
    public final void initialize() {
        //初始化应用数据
        final String UUID = AppPreferences.getUuid();

        //设置 AppCenter 登录用户
        AppCenter.setUserId(UUID);

        //启动 AppCenter 服务
        AppCenter.start(getApplication(), Analytics.class, Crashes.class);

        // The "ruuid" flag is set to true right after tracking, so the "Generated new UUID" event
        // is sent once per preference store. The raw "uuid" value is read with "null" as the
        // fallback.
        if (!AppPreferences.prefs.getBoolean("ruuid", false)) {
            final String ruuid = AppPreferences.prefs.getString("uuid", "null");
            HashMap<String, String> map = new HashMap<>();
            map.put("uuid", ruuid);
            // 275 is the build's own version code, the same constant compared against stored codes
            // in bindViewsAndCheck().
            map.put("vc", String.valueOf(275));
            Analytics.trackEvent("Generated new UUID", map);
            AppPreferences.prefsEditor.putBoolean("ruuid", true).apply();
        }

        //初始化应用主题与状态栏
        AppUtils.applyTheme(this);
        // Theme and status bar style are applied before setContentView so the inflated layout
        // picks them up.
        AppUtils.applyStatusBarStyle(this);

        //初始化界面
        setContentView(R.layout.activity_splash);

        //初始化用户数据
        AppPreferences.init(getApplication());
        UserSession.init(getApplicationContext());

        //应用启动页面背景图案
        if (AppPreferences.prefs.getBoolean("splashType2", false)) {
            // The custom picture is used only when "splashType2" is on and the file exists. If the
            // flag is on but the file is missing, imageView keeps the visibility the layout gives
            // it.
            if (FileUtils.isFileExists(PathUtils.getInternalAppFilesPath() + "/splash/custom")) {
                // The default image is hidden so the custom picture in backgroundPic is not
                // covered.
                findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.backgroundPic)).setImageURI(Uri.parse(PathUtils.getInternalAppFilesPath() + "/splash/custom"));
                //方法:如果设置模糊铺满,将背景添加模糊铺满
                if (AppPreferences.prefs.getBoolean("fillByBlur", false)) {
                    // With "fillByBlur", a second copy of the same file is loaded behind the
                    // made-visible blur view.
                    findViewById(R.id.realtimeBlurView2).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.backgroundPic2)).setImageURI(Uri.parse(PathUtils.getInternalAppFilesPath() + "/splash/custom"));
                }
            }
        } else {
            // Flag off: the default image is forced visible.
            findViewById(R.id.imageView).setVisibility(View.VISIBLE);
        }
        //接收数据
        if (getIntent().getExtras() != null) {
            final Bundle intentBundle = getIntent().getExtras();
            // preview becomes true only through a true "preview" extra; with no extras it stays
            // false.
            if (intentBundle.getBoolean("preview")) preview = true;
        }
    }

    // 启动倒计时线程
    public final void startCountDown() {
        // 暂时隐藏更新和打开反馈
        refreshCard.setVisibility(View.GONE);
        // These stay hidden on the countdown path and reappear only through showActionCards().
        feedbackCard.setVisibility(View.GONE);
        websiteCard.setVisibility(View.GONE);

        // The music service is started on every countdown path, before the timer decides when to
        // move on.
        startService(new Intent(this, MusicService.class));

        // 检查是否启用了快速启动
        if (AppPreferences.prefs.getBoolean("isNeedFastStart", true)) {
            // 直接启动下一个 Activity
            countDownSecond = 0;
        } else {
            // 显示倒计时
            countDownSecond = AppPreferences.prefs.getInt("countDownSecond", 2);
            skipCard.setVisibility(View.VISIBLE);
        }
        // Interrupting a still-running timer before replacing it keeps two countdowns from acting
        // on the same activity.
        if (countDownThread != null && countDownThread.running) {
            countDownThread.interrupt();
        }
        countDownThread = new BackgroundTimerThread(this);
        countDownThread.start();
        AppPreferences.getUuid();
    }

    // 初始化视图并进行必要的检查
    public final void bindViewsAndCheck() {
        // Setting counterText here also makes it non-null, which stops onResume from posting this
        // method again.
        counterText = findViewById(R.id.counter);
        skipCard = findViewById(R.id.skipCard);
        refreshCard = findViewById(R.id.refreshServerConfig);
        feedbackCard = findViewById(R.id.openFeedback);
        websiteCard = findViewById(R.id.openWebsite);
        counterText.setOnClickListener(new SplashClickListener(this, 0));

        // 清理旧安装包或安装新版本
        if (FileUtils.isFileExists(PathUtils.getExternalAppCachePath() + "/apk/update.apk")) {
            // With no stored download code, the default 0 gives 275 >= 0 and the package is
            // deleted. A stored 280 is newer than this build, so the installer is opened for it
            // instead. The two conditions are complements, so exactly one branch runs.
            if (275 >= AppPreferences.prefs.getInt("lastDownloadVersionCode", 0)) {
                FileUtils.delete(PathUtils.getExternalAppCachePath() + "/apk/update.apk");
            } else if (275 < AppPreferences.prefs.getInt("lastDownloadVersionCode", 0)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The package name is used as the FileProvider authority.
                // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
                Uri apkUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName(), new File(PathUtils.getExternalAppCachePath() + "/apk/update.apk"));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        }
        SongListStore.refresh();
        AppPreferences.update();


        // -1 means no version was ever stored, so a fresh install sends no upgrade event. A stored
        // 270 sends "from 270 to 275". Writing 275 afterwards makes the event fire once per
        // upgrade.
        final int oldVersionCode = AppPreferences.prefs.getInt("versionCode", -1);
        if (oldVersionCode != 275 && oldVersionCode != -1) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("from", String.valueOf(oldVersionCode));
            map.put("to", String.valueOf(275));
            map.put("uuid", AppPreferences.getUuid());
            Analytics.trackEvent("Upgrade from old", map);
        }
        AppPreferences.prefsEditor.putInt("versionCode", 275).apply();


        // 检查更新和服务器配置
        // 检查是否需要强制升级或应用已被禁用
        if ((AppPreferences.getServerConfig().forceUpdate && 275 < AppPreferences.getServerConfig().forceUpdateV) || !AppPreferences.getServerConfig().enabled || 275 < AppPreferences.getServerConfig().enabledV || !AppPreferences.getServerConfig().loadOnlineFlag) {
            // 强制升级或禁用时，配置超过 5 分钟即刷新
            long lastServerConfigUpdate = AppPreferences.prefs.getLong("lastServerConfigUpdate", 0);
            // This branch is reached when the config demands a forced update above 275, is
            // disabled, requires a version above 275, or has loadOnlineFlag off. It then allows
            // only 5 * 60 * 1000 = 300000 ms of config age. Math.abs also treats a stored time in
            // the future as age.
            if (Math.abs(lastServerConfigUpdate - System.currentTimeMillis()) > 5 * 60 * 1000) {
                // The config is reloaded with a callback holding this activity. The cards are
                // shown instead of starting the countdown, so the user stays on this screen.
                UpdateChecker.loadServerConfig(this, true, new UpdateConfigCallback(this));
                showActionCards();
            } else {
                // 检查是否强制更新、禁用或有新闻
                Data.ServerConfig config = AppPreferences.getServerConfig();
                if (!config.enabled || 275 < AppPreferences.getServerConfig().enabledV || !config.loadOnlineFlag) {
                    // 显示禁用信息
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(R.string.newsBoard);
                    // The server-provided disable message is shown in a cancelable dialog. The
                    // action cards shown next remain after it is dismissed.
                    dialog.setMessage(config.disableMsg);
                    dialog.setIcon(R.mipmap.ic_launcher);
                    dialog.setCancelable(true);
                    dialog.create();
                    dialog.show();
                    showActionCards();
                } else if (config.forceUpdate && 275 < AppPreferences.getServerConfig().forceUpdateV) {
                    // A forced update starts the download flow, and the action cards stay
                    // available while it runs.
                    downloadUpdate();
                    showActionCards();
                } else {
                    startCountDown();
                }
            }
        } else {
            long lastServerConfigUpdate = AppPreferences.prefs.getLong("lastServerConfigUpdate", 0);
            // Normal config is refreshed after 14 * 24 * 60 * 60 * 1000 = 1209600000 ms. This
            // still fits in an int, so the int product does not overflow before being compared
            // with the long.
            if (Math.abs(lastServerConfigUpdate - System.currentTimeMillis()) > 14 * 24 * 60 * 60 * 1000) {
                Toast.makeText(this, "已连续两周未更新配置，正在更新", Toast.LENGTH_SHORT).show();
                UpdateChecker.loadServerConfig(this, true, new UpdateConfigCallback(this));
                showActionCards();
            } else { //方法:显示倒计时,初始化计时器
                startCountDown();
            }
        }
    }

    // 下载更新
    public final void downloadUpdate() {
        // The loading dialog gets separate loading, success and failure texts and is handed on to
        // the update callback.
        final LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loadingUpdate), getString(R.string.loading_success), getString(R.string.loading_fail));
        loadingDialog.show();
        // The callback receives both this activity and the shown dialog.
        UpdateChecker.checkUpdate(this, false, new UpdateCheckCallback(17, this, loadingDialog));
    }

    // 显示操作卡片
    public final void showActionCards() {
        // These cards only become visible here, on the paths that do not start the countdown.
        refreshCard.setVisibility(View.VISIBLE);
        feedbackCard.setVisibility(View.VISIBLE);
        websiteCard.setVisibility(View.VISIBLE);

        // 为刷新卡片添加操作
        refreshCard.setOnClickListener(new SplashClickListener(this, 1));

        // 为反馈卡片添加操作
        feedbackCard.setOnClickListener(new SplashClickListener(this, 2));

        // 为官网卡片添加操作
        websiteCard.setOnClickListener(new SplashClickListener(this, 3));

        // 为刷新卡片添加长按操作
        refreshCard.setOnLongClickListener(new MultiLongClickListener(0, this));
    }

    /**
     * Created with the activity instance and tied to the main looper, so its messages run on the
     * UI thread.
     */
    public final OwnerHandler mainHandler = new OwnerHandler(this, Looper.getMainLooper(), 2);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The splash screen must be installed before super.onCreate.
        SplashScreen splashscreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // 未同意信息使用时先弹出协议对话框
        if (AppPreferences.prefs.getBoolean("isAgreeInfoUse", false)) {
            // Without agreement, no layout is set here, so onResume finds no counter view and
            // skips binding until the agreement listener completes it.
            initialize();
        } else {
            DialogUtils.showConfirmDialog(this, getString(R.string.agreeInfoUse), new AgreementDialogListener(this, 0), new AgreementDialogListener(this, 1));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 在主线程初始化控件（协议对话框未同意时界面还没有加载，由同意按钮完成）
        // Once per screen: coming back from the installer does not open it again.
        if (findViewById(R.id.counter) != null && counterText == null) {
            // Posting defers bindViewsAndCheck() until after onResume has returned, instead of
            // running it inside the lifecycle callback.
            new Handler(getMainLooper()).post(this::bindViewsAndCheck);
        }
    }
}
