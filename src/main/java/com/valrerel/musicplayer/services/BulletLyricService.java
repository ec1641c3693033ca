/*
 * Shows lyric lines as floating text in an overlay window drawn above other apps. The lines come
 * from the lyric loader shared with MusicService. onCreate builds a full-width window that ignores
 * touches and registers a LyricUpdateTask as the loader's callback. showNextLyric then adds one
 * styled text view per new line at a random height and hands it to a BulletLyricHolder. Each start
 * command re-posts an ongoing notification and, only the first time, starts a
 * BulletLyricBrowseCallback. onDestroy removes the window, saves its vertical offset and cancels
 * the notification.
 */
package com.valrerel.musicplayer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.NotificationCompat;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.fragment.LyricUpdateTask;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.views.StrokeTextView;

import app.lanrivia.listeners.BulletLyricBrowseCallback;
import app.lanrivia.listeners.BulletLyricControllerCallback;
import app.listeners.LyricTicker;
import app.lyrics.BulletLyricHolder;

import java.util.Random;

public class BulletLyricService extends Service {
    public FrameLayout lyricContainer;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public LayoutInflater inflater;
    public View lyricView;
    public final com.valrerel.musicplayer.utils.OwnerHandler handler = new com.valrerel.musicplayer.utils.OwnerHandler(this, Looper.getMainLooper(), 6);
    public LyricTicker bulletLyricHelper;
    public BulletLyricBrowseCallback lanriViaHelper;
    public SharedPreferences prefs;
    /**
     * Unscaled random value of the last line, used to keep the next line apart from it; the
     * spacing step can push it a little outside 0 to 1 (last 0.95, new 0.99 gives 1.09).
     */
    public float lastPosition = 0;
    /**
     * Text of the last line shown; showNextLyric skips a line equal to it, and resetLyric sets it
     * back to empty.
     */
    public String lastLyric = "";
    /**
     * Index into lyricLoader.lyricList of the line to show; in this class only resetLyric assigns
     * it (to 0).
     */
    public int lyricIndex;
    /**
     * Read when the service object is constructed, so MusicService.instance must already be set or
     * construction fails with a NullPointerException.
     */
    public final LyricData lyricLoader = MusicService.instance.lyricLoader;
    /**
     * OR-ed into the window flags; as 0 it adds nothing.
     */
    public final static int defaultFlag = 0;

    /**
     * Posts the notification with notify rather than startForeground, then creates the browse
     * helper lazily; returns 0 when it created the helper and 1 when one existed, so repeated
     * starts re-post the notification but never make a second helper.
     */
    public int startLyricForeground() {
        String tab2_content1 = getString(R.string.channel_unlock_lyric);
        String tab2_msg1 = getString(R.string.channel_unlock_lyric);
        String id = "unlock_lyric";

        // Creating a channel whose id already exists updates it instead of adding a second one, so
        // this runs safely on every start.
        NotificationChannel nc = new NotificationChannel(id, tab2_content1, NotificationManager.IMPORTANCE_DEFAULT);
        nc.setDescription(tab2_msg1);
        getSystemService(NotificationManager.class).createNotificationChannel(nc);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("settingId", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // First action broadcasts the package-prefixed NORMAL_LYRIC action; the second opens
        // MainActivity with settingId 3.
        PendingIntent useNormalLyric = PendingIntent.getBroadcast(this, 0, new Intent(getPackageName() + ".NORMAL_LYRIC"), PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, id).setContentTitle("歌词弹幕")
                .setContentText("展开此消息可快速修改桌面歌词设置")
                .setSmallIcon(R.drawable.round_vertical_split_white_24)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .addAction(new NotificationCompat.Action.Builder(null, getString(R.string.channel_normal_lyric), useNormalLyric).build())
                .addAction(new NotificationCompat.Action.Builder(null, getString(R.string.open_settings), contentIntent).build())
                .setOngoing(true)
                .setAutoCancel(false)
                .build();

        notificationManager.notify(512, notification);

        if (lanriViaHelper == null) {
            lanriViaHelper = new BulletLyricBrowseCallback(this, getApplication().getApplicationContext());
            lanriViaHelper.setCallback(new BulletLyricControllerCallback(this));
            lanriViaHelper.start();
            return 0;
        }
        return 1;
    }

    public class MetadataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            // Receiving is not supported: always ends in a NullPointerException
            throw null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before setupLyricWindow, which reads deskLyricY from prefs.
        prefs = getSharedPreferences("BrownMusic", MODE_PRIVATE);
        setupLyricWindow();
        // The container lives inside the view that setupLyricWindow just inflated, so it is looked
        // up afterwards.
        lyricContainer = lyricView.findViewById(R.id.frame);
        prefs.getInt("deskLyricTextSize", 18);
        prefs.getInt("deskLyricColorId", 1);

        LyricUpdateTask lyricHandlerTask = new LyricUpdateTask(this, 1);
        lyricLoader.setOnLyricLoadCallback(lyricHandlerTask);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the window so its width matches the new display width, then re-finds the
        // container because the old view was removed.
        setupLyricWindow();
        lyricContainer = lyricView.findViewById(R.id.frame);
        prefs.getInt("deskLyricTextSize", 18);
        prefs.getInt("deskLyricColorId", 1);
        LyricUpdateTask lyricHandlerTask = new LyricUpdateTask(this, 1);
        lyricLoader.setOnLyricLoadCallback(lyricHandlerTask);
    }

    public void setupLyricWindow() {
        prefs.getBoolean("deskLyricLock", false);
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.alpha = 0.8f;
        // This window type needs the draw-over-other-apps permission; without it the system
        // refuses addView below.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // NOT_TOUCHABLE and NOT_FOCUSABLE send all touches and keys to whatever is underneath, so
        // the lyric layer cannot be tapped or dragged.
        layoutParams.flags = (defaultFlag | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        layoutParams.width = windowManager.getDefaultDisplay().getWidth();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Offset in pixels from the top edge because gravity is TOP; 210 when nothing is saved,
        // and onDestroy writes it back.
        int y = prefs.getInt("deskLyricY", 210);
        layoutParams.x = 0;
        layoutParams.y = y;
        inflater = LayoutInflater.from(getApplicationContext());
        // Removes the previous view first so a second call, as from onConfigurationChanged,
        // replaces the window instead of stacking another.
        if (lyricView != null) windowManager.removeView(lyricView);
        lyricView = inflater.inflate(R.layout.bullet_lyric, null);
        windowManager.addView(lyricView, layoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLyricForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    public void showNextLyric() {
        // Returns when the window is detached, the index is past the list, or the line equals the
        // one shown last, so a repeated line is not shown twice.
        if (!lyricView.isAttachedToWindow() || lyricIndex >= lyricLoader.lyricList.size() || lastLyric.equals(lyricLoader.lyricList.get(lyricIndex)))
            return;
        lastLyric = lyricLoader.lyricList.get(lyricIndex);
        StrokeTextView tv = new StrokeTextView(this);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        // Font size is the stored lyricTextSize plus one: the default 16 gives 17.
        tv.setTextSize(AppPreferences.prefs.getInt("lyricTextSize", 16) + 1);
        // Ids 0, 2, 3 and 4 pick fixed colours; any other id, including the default 1, uses the
        // last one.
        switch (AppPreferences.prefs.getInt("lyricColorId", 1)) {
            case 0:
                tv.setTextColor(0xFFF44336);
                break;
            case 2:
                tv.setTextColor(0xFF4CAF50);
                break;
            case 3:
                tv.setTextColor(0xFFFFC107);
                break;
            case 4:
                tv.setTextColor(0xFF673AB7);
                break;
            default:
                tv.setTextColor(0xFF03A9F4);
        }
        // Opacity is scaled so 80 is fully opaque: the default 80 gives 1.0 and 40 gives 0.5.
        tv.setAlpha((float) (AppPreferences.prefs.getInt("lyricOpacity", 80) / 80D));
        tv.setStroke(tv.getStrokeColor(), .8f);
        // The view is added invisible; nothing in this method makes it visible.
        tv.setVisibility(View.INVISIBLE);
        Paint paint = tv.getPaint();
        // Width in pixels of the shown text: the full entry when translation is on, otherwise only
        // the part before the first newline.
        int lyricLength = (int) (AppPreferences.isLyricTranslateEnabled() ? paint.measureText(lyricLoader.lyricList.get(lyricIndex)) : paint.measureText(lyricLoader.lyricList.get(lyricIndex).split("\n")[0]));

        tv.setText(AppPreferences.isLyricTranslateEnabled() ? lyricLoader.lyricList.get(lyricIndex) : lyricLoader.lyricList.get(lyricIndex).split("\n")[0]);
        FrameLayout.LayoutParams textViewLp = new FrameLayout.LayoutParams(lyricLength, ViewGroup.LayoutParams.WRAP_CONTENT);
        // If the new value lands within 0.1 above the last one, it is pushed 0.1 away from the
        // middle of that band: with last 0.3, 0.32 becomes 0.22 and 0.38 becomes 0.48.
        float position = (new Random()).nextFloat();
        // Keep a new line away from the previous one so they do not overlap
        if ((position > lastPosition) && (position < (lastPosition + 0.1))) {
            float e = position - lastPosition - 0.05f;
            position += e / Math.abs(e) * 0.1f;
        }
        lastPosition = position;
        // Maps 0 to 1 onto 0.1 to 0.9 of the container height: 0.22 gives 0.276, or a top margin
        // of 138 px in a 500 px container.
        position = (0.8f * position) + 0.1f;
        textViewLp.setMargins(0, (int) (position * lyricContainer.getHeight()), 0, 0);
        tv.setLayoutParams(textViewLp);
        lyricContainer.addView(tv);
        // A Handler made without a Looper binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the main thread.
        new Handler().postDelayed(new BulletLyricHolder(3, this, tv), 1);
    }

    // The connection to the player is gone: the flying lines and the last line are cleared.
    public void resetLyric() {
        lyricContainer.removeAllViews();
        lastLyric = "";
        // Back to the first line; with lastLyric empty, that line is not skipped as a repeat.
        lyricIndex = 0;
    }

    @Override
    public void onDestroy() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Removes the notification that startLyricForeground posted under the same id.
        notificationManager.cancel(512);
        // windowManager is set only by setupLyricWindow, so this guards a destroy that comes
        // before the window was built.
        if (windowManager != null) {
            windowManager.removeView(lyricView);
            SharedPreferences.Editor editor = prefs.edit();
            // Saves the offset so the next setupLyricWindow places the window at the same height.
            editor.putInt("deskLyricY", layoutParams.y);
            editor.apply();
        }
        // The ticker is cancelled only while it is still running.
        if (bulletLyricHelper != null) {
            if (!bulletLyricHelper.isDone()) {
                bulletLyricHelper.cancel();
            }
        }
        super.onDestroy();
    }
}
