/*
 * Hosts a WebView whose content is chosen by the integer "fun" extra. 0 loads the given "url" only
 * if it is http or https, 1 posts a feedback form to the server-config feedback URL, 2 loads the
 * manual URL with app query parameters, and any other value shows a wrong-parameter message.
 * onCreate and onNewIntent run the same switch; only the dialog listener mode differs (0 and 1).
 * initWebView() configures settings and attaches clients before each load, and the lifecycle
 * methods forward pause, resume and destroy only when a WebView was set up.
 */
package com.valrerel.musicplayer.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.UserSession;

import app.listeners.ActionClickListener;
import app.listeners.MultiLongClickListener;
import app.listeners.WebviewChromeClient;
import listeners.WebviewClient;
import app.listeners.WebviewDialogClickListener;
import listeners.WebviewDownloadListener;

import app.util.AppUtils;

import java.lang.reflect.Method;

public class WebviewActivity extends AppCompatActivity {

    public WebView webView;
    public ImageView closeButton;
    public ImageView backButton;
    public ImageView moreButton;
    public TextView tabTitle;

    /**
     * Holds the literal text "null" until the intent sets it. In case 0 it takes the raw extra,
     * which may be a real null.
     */
    public String currentUrl = "null";

    // WebView 文件选择器的回调
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * One listener instance, mode 4, is shared by the close, back and more buttons.
     */
    public final ActionClickListener clickListener = new ActionClickListener(4, this);
    /**
     * Registered in a field initializer, so registration happens before the activity starts, which
     * the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> fileChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(10, this));

    public final void initWebView() {
        // Called before every load, so repeated calls re-apply settings and clients to the same
        // view.
        webView = this.findViewById(R.id.wv_webview);

        // 设置 WebView 设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用 JavaScript
        webSettings.setDomStorageEnabled(true); // 启用 DOM 存储API
        webSettings.setBuiltInZoomControls(false); // 禁用内置缩放控件
        // A secure page will not load plain http sub-resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 不加载混合内容
        // 调试版本启用远程调试
        try {
            Class<?> cls = Class.forName("android.webkit.WebView");
            Method setDebuggingEnabled = cls.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            if (setDebuggingEnabled != null) {
                setDebuggingEnabled.setAccessible(true);
                // The method is static, hence the null receiver. Remote debugging is switched on
                // only when the app's FLAG_DEBUGGABLE bit is set.
                setDebuggingEnabled.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
        } catch (Exception e) {
            // A reflection failure is shown to the user, and setup continues with the remaining
            // settings.
            DialogUtils.showExceptionDialog(this, e);
        }

        // 适配暗色模式
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // The exact match needs night mode plus the normal UI type: 0x20 | 0x01 = 0x21 turns
            // force-dark on, and any other combination turns it off.
            if (getApplicationContext().getResources().getConfiguration().uiMode
                    == (Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL)) {
                WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON);
            } else {
                WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF);
            }
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            // When supported, the page's own dark theme is preferred over automatic darkening.
            WebSettingsCompat.setForceDarkStrategy(webSettings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING);
        }

        // 启用 WebView 焦点
        webView.setFocusable(true);

        // 启用绘图缓存
        webView.setDrawingCacheEnabled(true);

        // 设置滚动条样式
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // 设置 WebChromeClient
        webView.setWebChromeClient(new WebviewChromeClient(this, 0));

        // 设置 WebViewClient
        webView.setWebViewClient(new WebviewClient(this));

        // 设置下载监听器
        webView.setDownloadListener(new WebviewDownloadListener(this));

        // 为 WebView 添加长按事件监听器
        webView.setOnLongClickListener(new MultiLongClickListener(1, this));
    }

    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    // 提交反馈信息
    public final void submitFeedback() {
        // 初始化 WebView
        initWebView(); // 确保 WebView 初始化完成

        // 获取反馈 URL
        String feedbackUrl = AppPreferences.getServerConfig().feedbackUrl;

        // The form body is built as plain key=value pairs joined with "&" and posted as bytes.
        String openId, nickName, clientInfo, os, osVersion, clientVersion, postData;

        // 检查用户是否注册并且等级足够
        if (UserSession.loggedIn && UserSession.userData.level < 99) {
            // Only logged-in users below level 99 take this branch; level 99 falls to the else
            // branch and is labelled as a trial user.
            String username = UserSession.userData.userName;
            openId = "MEBR_" + UserSession.encode(UserSession.userData.userName);
            // substring(0, 5) needs an encoded name of at least five characters, or it throws.
            nickName = this.getString(R.string.member) + "_" + UserSession.encode(UserSession.userData.userName).substring(0, 5);
            clientInfo = this.getPackageName();
            os = "Android " + Build.VERSION.RELEASE + " API" + Build.VERSION.SDK_INT;
            osVersion = Build.MANUFACTURER + "_" + Build.DISPLAY;
            // Member feedback carries the user name appended to the version string.
            clientVersion = "4.2.6(275)_" + username;
            postData = "nickname=" + nickName +
                    "&avatar=https://txc.gtimg.com/data/498931/2023/0206/cf120649d6ee3c7ab364cb4bc2e0d082.png" +
                    "&openid=" + openId +
                    "&clientInfo=" + clientInfo +
                    "&os=" + os +
                    "&osVersion=" + osVersion +
                    "&clientVersion=" + clientVersion;
        } else {
            // 用户未注册或等级不足
            openId = "UUID_" + AppPreferences.getUuid();
            // Logged-in level-99 users get the trial prefix and everyone else the guest prefix,
            // followed by the first five characters of the UUID.
            nickName = (UserSession.loggedIn && UserSession.userData.level == 99 ? this.getString(R.string.trial) : this.getString(R.string.guest)) +
                    "_" + AppPreferences.getUuid().substring(0, 5);
            clientInfo = this.getPackageName();
            os = "Android " + Build.VERSION.RELEASE + " API" + Build.VERSION.SDK_INT;
            osVersion = Build.MANUFACTURER + "_" + Build.DISPLAY;
            clientVersion = "4.2.6(275)";
            // Same fields as the member form in a different order, with the UUID-based openid.
            postData = "nickname=" + nickName +
                    "&avatar=https://txc.qq.com/static/desktop/img/products/def-product-logo.png" +
                    "&openid=" + openId +
                    "&clientInfo=" + clientInfo +
                    "&clientVersion=" + clientVersion +
                    "&os=" + os +
                    "&osVersion=" + osVersion;
        }

        // postUrl 提交数据
        webView.postUrl(feedbackUrl, postData.getBytes());
    }

    @Override
    public final void onBackPressed() {
        // 如果 WebView 可以返回，则返回上一页（地址被拒绝时页面没有 WebView）
        if (webView != null && webView.canGoBack()) {
            // Back steps through page history first and leaves the activity only when there is
            // none.
            webView.goBack();
        } else {
            // 如果 WebView 无法再返回，则调用默认的返回操作
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreen splashscreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // 应用主题与状态栏
        AppUtils.applyTheme(this);
        AppUtils.applyStatusBarTextColor(this);
        setContentView(R.layout.activity_webview);

        // 标题栏
        tabTitle = this.findViewById(R.id.tabText);

        // 初始化关闭按钮
        closeButton = this.findViewById(R.id.close);
        backButton = this.findViewById(R.id.back);
        moreButton = this.findViewById(R.id.btnMore);
        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        RelativeLayout tabLayout = findViewById(R.id.tabLayout);
        // The status bar height is read from the platform's "status_bar_height" dimension and used
        // as the title bar's minimum height.
        Resources resources = Resources.getSystem();
        int statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        tabLayout.setMinimumHeight(statusBarHeight);

        // 获取 WebView URL
        if (getIntent() != null) {
            // A missing extra yields -1, which reaches the default branch.
            switch (getIntent().getIntExtra("fun", -1)) {
                case 0:
                    currentUrl = getIntent().getStringExtra("url");
                    // A rejected URL exits before initWebView(), leaving webView null, which
                    // onBackPressed, onPause, onResume and onDestroy all check for.
                    if (!isWebUrl(currentUrl)) {
                        DialogUtils.showMessage(this, this.getString(R.string.wrongParameter), new WebviewDialogClickListener(this, 0));
                        break;
                    }
                    initWebView(); // 初始化 WebView
                    webView.loadUrl(currentUrl);
                    break;
                case 1:
                    currentUrl = AppPreferences.getServerConfig().feedbackUrl;
                    submitFeedback(); // 提交反馈
                    break;
                case 2:
                    currentUrl = AppPreferences.getServerConfig().manualUrl;
                    // currentUrl keeps the bare manual URL, while the loaded address carries the
                    // query parameters.
                    String url = currentUrl + "?app=true&ver=4.2.6";
                    initWebView(); // 初始化 WebView
                    webView.loadUrl(url);
                    break;
                default:
                    // Any unknown "fun" value shows the same wrong-parameter message as a rejected
                    // URL.
                    DialogUtils.showMessage(this, this.getString(R.string.wrongParameter), new WebviewDialogClickListener(this, 0));
                    break;
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Repeats the onCreate dispatch for an intent delivered to the running activity, using
        // dialog listener mode 1 instead of 0.
        if (null != intent) {
            switch (intent.getIntExtra("fun", -1)) {
                case 0:
                    currentUrl = intent.getStringExtra("url");
                    if (!isWebUrl(currentUrl)) {
                        DialogUtils.showMessage(this, this.getString(R.string.wrongParameter), new WebviewDialogClickListener(this, 1));
                        break;
                    }
                    initWebView(); // 初始化 WebView
                    webView.loadUrl(currentUrl);
                    break;
                case 1:
                    currentUrl = AppPreferences.getServerConfig().feedbackUrl;
                    submitFeedback(); // 提交反馈
                    break;
                case 2:
                    currentUrl = AppPreferences.getServerConfig().manualUrl;
                    initWebView(); // 初始化 WebView
                    webView.loadUrl(currentUrl + "?app=true&ver=4.2.6");
                    break;
                default:
                    DialogUtils.showMessage(this, this.getString(R.string.wrongParameter), new WebviewDialogClickListener(this, 1));
                    break;
            }
        }
        // The superclass is called after the new intent has been handled.
        super.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 当 Activity 暂停时，暂停 WebView
        if (webView != null) {
            // Pausing the WebView along with the activity stops its page activity while the screen
            // is not in front.
            webView.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 当 Activity 恢复时，恢复 WebView
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is destroyed after super.onDestroy, only if it was ever created.
            webView.destroy();
        }
    }
}
