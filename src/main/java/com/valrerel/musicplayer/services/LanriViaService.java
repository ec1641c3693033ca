package com.valrerel.musicplayer.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.LyricUpdateTask;
import com.valrerel.musicplayer.fragment.ScrollStateListener;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.views.SlowHorizontalScrollView;

import java.util.List;

import app.lanrivia.listeners.LanriViaBrowseCallback;
import app.lanrivia.listeners.LanriViaButtonListener;
import app.lanrivia.listeners.LanriViaCallback;
import app.lanrivia.listeners.LanriViaClickListener;
import app.lanrivia.listeners.LanriViaControllerCallback;
import app.lanrivia.listeners.LanriViaHandler;
import app.lanrivia.listeners.LanriViaLongClickListener;
import app.lanrivia.listeners.LanriViaTouchListener;
import app.lanrivia.listeners.LyricMarginTopListener;
import app.lanrivia.listeners.LyricMaxWidthListener;
import app.lanrivia.listeners.LyricOffsetFirstListener;
import app.lanrivia.listeners.LyricOffsetSecondListener;
import app.lanrivia.listeners.LyricOpacityListener;
import app.lanrivia.listeners.LyricScrollRunnable;
import app.lanrivia.listeners.LyricSeekTouchListener;
import app.listeners.BackgroundTimerThread;
import app.listeners.LyricTicker;
import app.playqueue.FloatPlayingAdapter;

/**
 * The desktop lyric window: an overlay showing the playing line and the next one (the line style
 * setting can make it one line), with a bar for play/pause, previous, next, the play list and two
 * setting panels. lockState is "the bar is shown": a tap on the lyrics toggles it, and with
 * auto-hide on it goes 5 s after the last touch. The desk lock (deskLyricLock, LOCK_LYRIC /
 * UNLOCK_LYRIC) makes the whole window let touches through. Text size and colour, and per
 * orientation the offsets, top margin and max width, are stored in the preferences.
 * Started and stopped by LyricWindowReceiver; needs MusicService running (its lyricLoader).
 */
public class LanriViaService extends Service {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;
    /**
     * This is a Configuration orientation value, and it picks which stored offsets, top margin and
     * max width apply.
     */
    public int orientation;

    // The connection to MusicService and the controller callback's play list owner.
    public LanriViaBrowseCallback playbackManager;
    public final LanriViaCallback playController = new LanriViaCallback(this);
    public FloatPlayingAdapter playAdapter;
    public ListView playListView;
    public boolean playListVisible = false;

    public boolean settingsVisible = false;
    public boolean barVisible = false;
    public boolean lockState = true;
    // 0: the auto-hide timer (what 200); 1: the lyric lines (100 show the line in arg1, 200 redraw).
    public final LanriViaHandler handler = new LanriViaHandler(this, Looper.getMainLooper(), 0);
    public final LanriViaHandler lyricHandler = new LanriViaHandler(this, Looper.getMainLooper(), 1);
    /**
     * It is null until the bar is first shown; stopAutoHideTimer allows for that.
     */
    public BackgroundTimerThread autoHideTimer;

    /**
     * The size is in sp. The colour is 0 to 4, and any other value shows white. Both are loaded in
     * onCreate and saved by applyStyle.
     */
    public int textSize;
    public int colorIndex;

    public TextView opacityText, offsetFirstText, offsetSecondText, marginTopText, maxWidthText;
    public SeekBar opacityBar, offsetFirstBar, offsetSecondBar, marginTopBar, maxWidthBar;
    public SeekBar.OnSeekBarChangeListener opacityListener, offsetFirstListener, offsetSecondListener, marginTopListener, maxWidthListener;
    public View lyricBackground;
    public SlowHorizontalScrollView lyricScroll1, lyricScroll2;
    public TextView lyricLine1, lyricLine2;

    public LyricData lyricData;
    /**
     * The index resets to 0 with every new song.
     */
    public int lyricIndex;
    /**
     * This is set by whoever moves lyricIndex. updateLyricView clears it, so each change is posted
     * once.
     */
    public boolean lyricChanged;
    public LyricTicker lyricTicker;
    // The texts on the two lines now, so a tick that finds the same line draws nothing.
    public String shownLine1 = "", shownLine2 = "";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the overlay permission there is no window to show.
        if (!PermissionUtils.canDrawOverlays(this)) {
            // On this early return floatView and the other views stay null, which onStartCommand,
            // onConfigurationChanged and onDestroy check for.
            stopSelf();
            return;
        }
        // The window shares the music service's lyric loader. A null MusicService.instance throws
        // here.
        lyricData = MusicService.instance.lyricLoader;
        orientation = getResources().getConfiguration().orientation;
        // Defaults are 18 sp and colour 1 until something has been stored.
        textSize = AppPreferences.prefs.getInt("deskLyricTextSize", 18);
        colorIndex = AppPreferences.prefs.getInt("deskLyricColorId", 1);
        setupWindow();
        // A lyric that finishes loading is shown at once.
        lyricData.setOnLyricLoadCallback(new LyricUpdateTask(this, 2));
        // The controller callback is set before start, so it is in place for the first callbacks.
        playbackManager = new LanriViaBrowseCallback(this, getApplicationContext());
        playbackManager.setCallback(new LanriViaControllerCallback(this));
        playbackManager.start();
    }

    public void setupWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Because the window is not focusable, keys and the soft keyboard stay with the app below.
        // LAYOUT_IN_SCREEN measures y from the top of the screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A format with alpha lets the window be see-through.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = 0;
        // The position is restored from the value onDestroy saved; on the first run it is 210 px.
        layoutParams.y = AppPreferences.prefs.getInt("deskLyricY", 210);

        // The view is inflated without a parent because the window manager becomes its parent.
        floatView = LayoutInflater.from(this).inflate(R.layout.float_lyric, null);
        lyricBackground = floatView.findViewById(R.id.lyricBackground);
        lyricScroll1 = floatView.findViewById(R.id.lyricScroll1);
        lyricScroll2 = floatView.findViewById(R.id.lyricScroll2);
        lyricLine1 = floatView.findViewById(R.id.lyricLine1);
        lyricLine2 = floatView.findViewById(R.id.lyricLine2);
        playListView = floatView.findViewById(R.id.floatList);
        playListView.setOnScrollListener(new ScrollStateListener(this, 1));

        LanriViaButtonListener buttonListener = new LanriViaButtonListener(this);
        int[] buttons = {R.id.appIcon, R.id.playPrevious, R.id.playPause, R.id.playNext, R.id.playList,
                R.id.lyricSettings, R.id.barSettings, R.id.close, R.id.lyricCover, R.id.lyricCover2};
        // One listener is shared by all these buttons, so it has to tell them apart by view.
        for (int id : buttons) {
            floatView.findViewById(id).setOnClickListener(buttonListener);
        }
        floatView.findViewById(R.id.lyricSettings).setOnLongClickListener(new LanriViaLongClickListener(this, 0));
        floatView.findViewById(R.id.lyricCover).setOnLongClickListener(new LanriViaLongClickListener(this, 1));
        floatView.findViewById(R.id.lyricCover2).setOnLongClickListener(new LanriViaLongClickListener(this, 1));
        floatView.findViewById(R.id.appIcon).setOnLongClickListener(new LanriViaLongClickListener(this, 2));
        floatView.findViewById(R.id.controlBar).setOnTouchListener(new LanriViaTouchListener(this));
        TextView seekForward = floatView.findViewById(R.id.seekForward);
        TextView seekBack = floatView.findViewById(R.id.seekBack);
        // Both lyric covers seek by touch and share the same two seek labels.
        floatView.findViewById(R.id.lyricCover).setOnTouchListener(new LyricSeekTouchListener(this, seekForward, seekBack));
        floatView.findViewById(R.id.lyricCover2).setOnTouchListener(new LyricSeekTouchListener(this, seekForward, seekBack));

        LanriViaClickListener settingListener = new LanriViaClickListener(this, 0);
        LanriViaLongClickListener colorLongListener = new LanriViaLongClickListener(this, 3);
        // The colour swatches get this click listener and also the long-click listener below.
        int[] settings = {R.id.smallerText, R.id.largerText, R.id.autoHide, R.id.showTranslate, R.id.offlineMode,
                R.id.singleLineStyle, R.id.color_red, R.id.color_blue, R.id.color_green, R.id.color_yellow, R.id.color_purple};
        for (int id : settings) {
            floatView.findViewById(id).setOnClickListener(settingListener);
        }
        int[] colors = {R.id.color_red, R.id.color_blue, R.id.color_green, R.id.color_yellow, R.id.color_purple};
        for (int id : colors) {
            floatView.findViewById(id).setOnLongClickListener(colorLongListener);
        }

        opacityText = floatView.findViewById(R.id.opacityText);
        offsetFirstText = floatView.findViewById(R.id.offsetFirstText);
        offsetSecondText = floatView.findViewById(R.id.offsetSecondText);
        marginTopText = floatView.findViewById(R.id.marginTopText);
        maxWidthText = floatView.findViewById(R.id.maxWidthText);
        opacityBar = floatView.findViewById(R.id.opacityBar);
        offsetFirstBar = floatView.findViewById(R.id.offsetFirstBar);
        offsetSecondBar = floatView.findViewById(R.id.offsetSecondBar);
        marginTopBar = floatView.findViewById(R.id.marginTopBar);
        maxWidthBar = floatView.findViewById(R.id.maxWidthBar);
        opacityListener = new LyricOpacityListener(this);
        offsetFirstListener = new LyricOffsetFirstListener(this);
        offsetSecondListener = new LyricOffsetSecondListener(this);
        marginTopListener = new LyricMarginTopListener(this);
        maxWidthListener = new LyricMaxWidthListener(this);
        opacityBar.setOnSeekBarChangeListener(opacityListener);
        offsetFirstBar.setOnSeekBarChangeListener(offsetFirstListener);
        offsetSecondBar.setOnSeekBarChangeListener(offsetSecondListener);
        marginTopBar.setOnSeekBarChangeListener(marginTopListener);
        maxWidthBar.setOnSeekBarChangeListener(maxWidthListener);

        // The view must be added before applyDeskLock, because updateViewLayout only works on a
        // view already in the window.
        windowManager.addView(floatView, layoutParams);
        // This first pass applies everything at once; the posted pass corrects the max width after
        // layout.
        refreshSettings();
        // The max width is a share of the window's width, known once it is laid out.
        floatView.post(this::refreshSettings);
        // This also writes the loaded size and colour back to the preferences unchanged.
        applyStyle(textSize, colorIndex);
        // The stored lock is applied last, after the window exists, and hides the bar if the
        // window is locked.
        applyDeskLock(AppPreferences.isDeskLyricLock());
    }

    // LyricWindowReceiver passes the lock and settings broadcasts on as start commands.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action does nothing.
        String action = intent == null ? null : intent.getAction();
        // floatView is null when onCreate stopped for lack of the overlay permission.
        if (floatView != null && action != null) {
            // Actions only match when they carry this app's package name as a prefix.
            if (action.equals(getPackageName() + ".LOCK_LYRIC")) {
                applyDeskLock(true);
            } else if (action.equals(getPackageName() + ".UNLOCK_LYRIC")) {
                applyDeskLock(false);
            } else if (action.equals(getPackageName() + ".SETTING_LYRIC")) {
                // The settings action shows the bar and then its settings panel, even if a tap had
                // hidden them.
                lockState = true;
                applyLockState(true);
                setBarVisible(true);
            }
        }
        // If the system kills the service, it stays stopped until something starts it again.
        return START_NOT_STICKY;
    }

    // Locked, the window lets every touch through to the apps below and shows only the lyrics.
    public void applyDeskLock(boolean locked) {
        if (locked) {
            // FLAG_NOT_TOUCHABLE sends every touch to the windows below, so the bar could not be
            // used and is hidden.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            lockState = false;
            applyLockState(false);
        } else {
            // Unlocking only lets touches in again; the bar stays hidden until a tap shows it.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Flag changes take effect only through updateViewLayout.
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    // Shows or hides the bar (with the lyric background); hiding it also closes the panels.
    public void applyLockState(boolean show) {
        // A desk-locked window cannot be touched, so it shows only the lyrics.
        if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) show = false;
        // GONE removes the bar from the layout, while the background only turns INVISIBLE and
        // keeps its space.
        floatView.findViewById(R.id.controlBar).setVisibility(show ? View.VISIBLE : View.GONE);
        lyricBackground.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            // Auto-hide is on by default. With it off, no countdown starts and the bar stays until
            // it is tapped away.
            if (AppPreferences.prefs.getBoolean("isAutoHideLyric", true)) resetAutoHideTimer();
        } else {
            // Both panels and the play list close with the bar, so none of them is left open while
            // the bar is hidden.
            setSettingsVisible(false);
            setBarVisible(false);
            playListView.setVisibility(View.GONE);
            playListVisible = false;
        }
    }

    public void setSettingsVisible(boolean visible) {
        settingsVisible = visible;
        floatView.findViewById(R.id.lyricSettingsPanel).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBarVisible(boolean visible) {
        barVisible = visible;
        floatView.findViewById(R.id.barSettingsPanel).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Restarts the 5 s countdown after which the handler hides the bar (when auto-hide is on).
    public void resetAutoHideTimer() {
        // The old timer is stopped first, so only one countdown is running at a time.
        stopAutoHideTimer();
        autoHideTimer = new BackgroundTimerThread(this);
        autoHideTimer.start();
    }

    public void stopAutoHideTimer() {
        // A null timer, or one that is no longer running, is left alone.
        if (autoHideTimer != null && autoHideTimer.running) autoHideTimer.interrupt();
    }

    // While the lyrics are touched or the play list scrolls, the bar does not hide.
    public void onLyricTouchDown() {
        stopAutoHideTimer();
    }

    public void onLyricTouchUp() {
        resetAutoHideTimer();
    }

    public void onLyricScrollStarted() {
        stopAutoHideTimer();
    }

    public void onLyricScrollStopped() {
        resetAutoHideTimer();
    }

    // The toggles show their state (teal when on), the sliders the values of this orientation.
    public void refreshSettings() {
        int on = getColor(R.color.teal_200);
        ((TextView) floatView.findViewById(R.id.autoHide)).setTextColor(AppPreferences.prefs.getBoolean("isAutoHideLyric", true) ? on : Color.WHITE);
        ((TextView) floatView.findViewById(R.id.showTranslate)).setTextColor(AppPreferences.isLyricTranslateEnabled() ? on : Color.WHITE);
        ((TextView) floatView.findViewById(R.id.offlineMode)).setTextColor(AppPreferences.isOfflineMode() ? on : Color.WHITE);
        ((TextView) floatView.findViewById(R.id.singleLineStyle)).setText(getString(R.string.lyricLineStyle).replace("%d", String.valueOf(AppPreferences.getSingleLineStyle())));
        // Opacity defaults to 80 when nothing has been stored.
        applySlider(opacityBar, opacityListener, AppPreferences.prefs.getInt("lyricOpacity", 80));
        // These four values are read for the current orientation.
        applySlider(offsetFirstBar, offsetFirstListener, AppPreferences.getLyricOffsetFirst(orientation));
        applySlider(offsetSecondBar, offsetSecondListener, AppPreferences.getLyricOffsetSecond(orientation));
        applySlider(marginTopBar, marginTopListener, AppPreferences.getLyricMarginTop(orientation));
        applySlider(maxWidthBar, maxWidthListener, AppPreferences.getLyricMaxWidth(orientation));
        // The translation and line style may have changed what the lines show.
        refreshLyric();
    }

    // Sets a slider and applies its value to the window once: setProgress calls the listener when
    // the value changes, so it is called here only when the value stays.
    public void applySlider(SeekBar bar, SeekBar.OnSeekBarChangeListener listener, int value) {
        if (bar.getProgress() == value) {
            listener.onProgressChanged(bar, value, false);
        } else {
            bar.setProgress(value);
        }
    }

    // Text size in sp and colour (0 red, 1 blue, 2 green, 3 amber, 4 purple, else white), stored.
    public void applyStyle(int size, int color) {
        textSize = size;
        colorIndex = color;
        // The values are saved at once under the keys onCreate reads, so the next start shows the
        // same style.
        AppPreferences.prefsEditor.putInt("deskLyricTextSize", size).putInt("deskLyricColorId", color).apply();
        lyricLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        lyricLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // The swatches in the order of their colour numbers; the chosen one is ticked.
        int[] swatches = {R.id.color_red, R.id.color_blue, R.id.color_green, R.id.color_yellow, R.id.color_purple};
        // Index i is the colour number, so a colour of 5 or more ticks no swatch.
        for (int i = 0; i < swatches.length; i++) {
            ((ImageView) floatView.findViewById(swatches[i])).setImageDrawable(i == color ? getDrawable(R.drawable.round_check_white_24) : null);
        }
        // This applies the new colour to the current line.
        refreshLyric();
    }

    public int lyricColor() {
        // The order is the same as the swatches in applyStyle.
        switch (colorIndex) {
            case 0:
                return 0xFFF44336;
            case 1:
                return 0xFF03A9F4;
            case 2:
                return 0xFF4CAF50;
            case 3:
                return 0xFFFFC107;
            case 4:
                return 0xFF673AB7;
            default:
                // Any other index, including a stored value outside 0 to 4, is shown as white.
                return Color.WHITE;
        }
    }

    // A new song: the play list marks it, and its lyric starts from nothing.
    public void updateMetadata(MediaMetadataCompat metadata) {
        // A song without a media URI leaves the previous currentUrl marked.
        if (metadata != null && metadata.getDescription().getMediaUri() != null) {
            // currentUrl is static, so every FloatPlayingAdapter shares it.
            FloatPlayingAdapter.currentUrl = metadata.getDescription().getMediaUri().toString();
        }
        if (playAdapter != null) playAdapter.notifyDataSetChanged();
        resetLyric();
    }

    public void resetLyric() {
        // The shown texts are emptied as well, so the new song's first line is not skipped as
        // unchanged.
        lyricIndex = 0;
        shownLine1 = "";
        shownLine2 = "";
        // The views may not exist yet; in that case only the state is reset.
        if (lyricLine1 != null) {
            lyricLine1.setText("");
            lyricLine2.setText("");
        }
    }

    // Called by the ticker (LyricUpdateTask) with the line playing now; drawn on the main thread.
    public void updateLyricView() {
        // Only a changed index is posted, once per change.
        if (!lyricChanged) return;
        lyricChanged = false;
        // The index is taken now, and a later change posts its own message.
        lyricHandler.obtainMessage(100, lyricIndex, 0).sendToTarget();
    }

    // Draws the current line again, e.g. after a setting changed.
    public void refreshLyric() {
        // The shown texts are emptied so that showLyricAt cannot skip the line as unchanged, even
        // when only the colour or style changed.
        shownLine1 = "";
        shownLine2 = "";
        showLyricAt(lyricIndex, true);
    }

    /**
     * Shows line index. Style 0: two lines taking turns, the playing one in colour and the next one
     * in white; style 1: only the playing line; style 2: the playing line and, under it, its
     * translation. With translation off only the first text line of each lyric line is used.
     * With scroll, a playing line wider than the window scrolls through during its time.
     */
    public void showLyricAt(int index, boolean scroll) {
        if (lyricLine1 == null || lyricData == null) return;
        List<String> lines = lyricData.lyricList;
        // An index out of range, or no lyric yet, leaves the lines as they are.
        if (lines == null || index < 0 || index >= lines.size()) return;
        boolean translate = AppPreferences.isLyricTranslateEnabled();
        int style = AppPreferences.getSingleLineStyle();
        String current = lines.get(index);
        // The last line has no next line, so the other row is blank.
        String next = index + 1 < lines.size() ? lines.get(index + 1) : "";
        String text1;
        String text2;
        boolean playingOnFirst;
        if (style == 1) {
            // split("\n")[0] keeps the first text line. A line without a newline stays whole, and
            // an empty line gives "".
            text1 = translate ? current : current.split("\n")[0];
            text2 = "";
            playingOnFirst = true;
        } else if (style == 2) {
            // The limit of 2 keeps any further newlines inside the translation.
            String[] parts = current.split("\n", 2);
            text1 = parts[0];
            text2 = translate && parts.length > 1 ? parts[1] : "";
            playingOnFirst = true;
        } else {
            String playing = translate ? current : current.split("\n")[0];
            String following = translate ? next : next.split("\n")[0];
            playingOnFirst = index % 2 == 0;
            text1 = playingOnFirst ? playing : following;
            text2 = playingOnFirst ? following : playing;
        }
        // When both texts are unchanged, nothing is redrawn: not the colours and not the scroll.
        if (text1.equals(shownLine1) && text2.equals(shownLine2)) return;
        shownLine1 = text1;
        shownLine2 = text2;
        lyricLine1.setText(text1);
        lyricLine2.setText(text2);
        // Style 0 keeps the second row even when it is empty, so the window height stays the same.
        // The other styles drop the row when it is empty.
        lyricScroll2.setVisibility(text2.isEmpty() && style != 0 ? View.GONE : View.VISIBLE);
        // In style 2 both rows belong to the playing line (the text and its translation), so both
        // take the colour.
        lyricLine1.setTextColor(playingOnFirst || style == 2 ? lyricColor() : Color.WHITE);
        lyricLine2.setTextColor(playingOnFirst && style != 2 ? Color.WHITE : lyricColor());
        // Each new text starts from its left edge.
        lyricScroll1.scrollTo(0, 0);
        lyricScroll2.scrollTo(0, 0);
        // Scrolling needs the line's time in lastTime. Without it, or past the end of that list,
        // the line stays still.
        if (scroll && lyricData.lastTime != null && index < lyricData.lastTime.size()) {
            // Measured after the new text is laid out.
            floatView.post(new LyricScrollRunnable(this, playingOnFirst ? 1 : 0));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // There is nothing to update when onCreate stopped without a window.
        if (floatView == null) return;
        // The offsets, top margin and max width are kept per orientation.
        orientation = newConfig.orientation;
        // The sliders reload with the values stored for the new orientation.
        refreshSettings();
    }

    @Override
    public void onDestroy() {
        // The ticker is cancelled first, so it stops producing lyric updates for a service that is
        // shutting down.
        if (lyricTicker != null && !lyricTicker.isDone()) {
            lyricTicker.cancel();
        }
        stopAutoHideTimer();
        // Pending hide and lyric messages are dropped, because they would otherwise reach views
        // that are being removed.
        handler.removeCallbacksAndMessages(null);
        lyricHandler.removeCallbacksAndMessages(null);
        if (playbackManager != null) {
            playbackManager.stop();
        }
        if (floatView != null) {
            // The current vertical position is saved for the next start.
            AppPreferences.prefsEditor.putInt("deskLyricY", layoutParams.y).apply();
            // This is skipped when onCreate stopped before adding the window.
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }
}
