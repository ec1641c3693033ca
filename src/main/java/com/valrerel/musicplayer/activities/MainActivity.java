package com.valrerel.musicplayer.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.UriUtils;
import com.google.android.material.navigation.NavigationBarView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.fragment.AccountFragment;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;
import com.valrerel.musicplayer.fragment.FoolFragment;
import com.valrerel.musicplayer.fragment.ModernPlayFragment;
import com.valrerel.musicplayer.fragment.SongListFragment;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.services.WebService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UpdateChecker;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.viewmodels.MyViewModel;
import com.valrerel.musicplayer.views.AlbumImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listeners.AnimationCallbackAdapter;
import app.listeners.MainBroadcastReceiver;
import app.listeners.MainDialogClickListener;
import app.listeners.MainNavigationListener;
import app.listeners.MainPageChangeCallback;
import app.listeners.MainStateObserver;
import app.listeners.MenuHolder;
import app.listeners.NavigationSelectListener;
import app.listeners.PlaybackProgressTicker;
import app.listeners.PlaylistObserver;
import app.listeners.SeekBarListener;
import app.listeners.SongListAddListener;
import app.playback.SongListStore;
import app.playqueue.PlayingQueueAdapter;
import app.playqueue.SongAdapter;
import app.util.AppUtils;

/**
 * The main screen: the play page, the song lists and the account page in a ViewPager2, kept in
 * step with the bottom navigation (portrait) or the navigation rail (landscape); below them the
 * now-playing bar and the play-queue panel. Extras: "pageId" opens a page, "settingId" opens that
 * settings page, "exit" stops the player and closes the screen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate before the view model is made; onDestroy clears it only while it still
     * points at the screen being destroyed.
     */
    public static MainActivity instance;

    public MyViewModel viewModel;
    public ViewPager2 viewPager;
    public NavigationBarView navigationBar;
    public NavigationBarView navigationRail;

    // 播放队列
    public final MenuHolder queueItemListener = new MenuHolder(this);
    public PlayingQueueAdapter queueAdapter;
    public ListView queueListView;
    public TextView queueCountText;
    public View queuePanel;
    public ImageView playOrderButton;

    // 播放栏
    public TextView songInfoText;
    public TextView positionText;
    public TextView durationText;
    public ImageView coverView;
    public AlbumImageView backgroundImage;
    public ProgressBar miniProgressBar;
    public SeekBar seekBar;
    public SeekBar panelSeekBar;
    public ImageView playButton;
    public ObjectAnimator coverAnimator;
    public PlaybackProgressTicker progressUpdater;

    public MainBroadcastReceiver broadcastReceiver;
    public boolean observing;

    // 编辑歌曲信息时选择的歌词或封面文件
    public final ActivityResultLauncher<Intent> editResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onEditResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exit check runs before the theme and layout, so an exiting screen never builds its
        // views; onDestroy's null checks cover the fields left unset on this path.
        if (getIntent().getBooleanExtra("exit", false)) {
            exit();
            return;
        }
        AppUtils.applyTheme(this);
        AppUtils.applyStatusBarStyle(this);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.viewPager);
        navigationBar = findViewById(R.id.navigationBar);
        navigationRail = findViewById(R.id.navigationRail);
        queuePanel = findViewById(R.id.queuePanel);
        queueListView = findViewById(R.id.queueListView);
        queueCountText = findViewById(R.id.queueCountText);
        playOrderButton = findViewById(R.id.playOrderButton);
        songInfoText = findViewById(R.id.songInfoText);
        positionText = findViewById(R.id.positionText);
        durationText = findViewById(R.id.durationText);
        coverView = findViewById(R.id.coverView);
        backgroundImage = findViewById(R.id.backgroundImage);
        miniProgressBar = findViewById(R.id.miniProgressBar);
        seekBar = findViewById(R.id.seekBar);
        panelSeekBar = findViewById(R.id.panelSeekBar);
        playButton = findViewById(R.id.playButton);

        // The view model's constructor sets the play-order icon through the instance, so both the
        // instance and the icon view must exist first.
        instance = this;
        viewModel = new ViewModelProvider(this).get(MyViewModel.class);
        // A kept view model (screen made again) does not set the icon of the new screen.
        setPlayOrderIcon(viewModel.playOrder);

        viewPager.setAdapter(new PagesAdapter(this));
        // All three pages are kept, so the song-list page can take back presses and new lists
        // from the start.
        viewPager.setOffscreenPageLimit(2);
        // Swiping between pages follows the "viewPagerPolicy" preference, which is on by default;
        // the navigation still switches pages when it is off.
        viewPager.setUserInputEnabled(AppPreferences.prefs.getBoolean("viewPagerPolicy", true));
        viewPager.registerOnPageChangeCallback(new MainPageChangeCallback(this));
        // Either navigation view can be missing from the layout in use, so each one is set up only
        // when found.
        if (navigationBar != null) {
            navigationBar.setOnItemSelectedListener(new MainNavigationListener(this));
        }
        if (navigationRail != null) {
            navigationRail.setOnItemSelectedListener(new NavigationSelectListener(this));
        }

        // 封面旋转：每圈结束时由 AnimationCallbackAdapter 重新开始
        coverAnimator = ObjectAnimator.ofFloat(coverView, "rotation", 0f, 360f);
        // One turn takes 10000 ms with a linear interpolator, so the cover turns at a steady 36
        // degrees a second.
        coverAnimator.setDuration(10000);
        coverAnimator.setInterpolator(new LinearInterpolator());

        // One listener serves both seek bars, so dragging either one seeks the same way.
        SeekBarListener seekBarListener = new SeekBarListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        panelSeekBar.setOnSeekBarChangeListener(seekBarListener);
        playButton.setOnClickListener(this);
        playOrderButton.setOnClickListener(this);
        findViewById(R.id.queueButton).setOnClickListener(this);
        findViewById(R.id.saveQueueButton).setOnClickListener(this);
        findViewById(R.id.delete_not_found).setOnClickListener(this);

        // A screen made again (e.g. turned) finds the controller connected already.
        if (viewModel.musicController.mediaController != null) {
            observeViewModel();
        }

        broadcastReceiver = new MainBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Both actions carry the package name, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out of the receiver.
        filter.addAction(getPackageName() + ".CACHE_PROGRESS");
        filter.addAction(getPackageName() + ".WEB_OFF");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The pager and the navigation show the view model's page (page 0 on a new start).
        int page = viewModel.currentPage;
        // Setting -1 first makes switchPage's same-page check fail, so the new pager and
        // navigation are set even when the kept page equals the stored one.
        viewModel.currentPage = -1;
        switchPage(page);
        // A recreated screen keeps its state; only a new start follows the intent's extras and
        // loads the news board quietly (a dialog only for news not seen yet).
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            UpdateChecker.loadNews(this, false);
        }
    }

    /**
     * The observers read the session's controller, so they are registered once it is connected
     * (MusicController.onConnected), and only once per screen.
     */
    public final void observeViewModel() {
        // The controller may connect again for the same screen; a second set of observers would
        // run every update twice.
        if (observing) return;
        observing = true;
        // The queue comes first: the song observer refreshes the queue adapter that it builds.
        viewModel.queueLiveData.observe(this, new PlaylistObserver(this));
        viewModel.songLiveData.observe(this, new MainStateObserver(this, 0));
        viewModel.progressLiveData.observe(this, new MainStateObserver(this, 1));
        viewModel.playingLiveData.observe(this, new MainStateObserver(this, 2));
        viewModel.playingLiveData.observe(this, this::setCoverSpinning);
        viewModel.errorLiveData.observe(this, this::showPlayError);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this newest intent rather than the one that first started
        // the screen.
        setIntent(intent);
        if (intent.getBooleanExtra("exit", false)) {
            exit();
            return;
        }
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        // Only a present extra switches the page, so an intent without "pageId" does not jump back
        // to page 0.
        if (intent.hasExtra("pageId")) {
            switchPage(intent.getIntExtra("pageId", 0));
        }
        if (intent.hasExtra("settingId")) {
            Intent settings = new Intent(this, SettingsActivity.class);
            settings.putExtra("settingId", intent.getIntExtra("settingId", 0));
            startActivity(settings);
        }
    }

    // 停止播放服务并关闭主界面
    public final void exit() {
        stopService(new Intent(this, MusicService.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pair sends true while the screen is visible and false once it stops being visible.
        MyViewModel.sendPlayStateBroadcast(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyViewModel.sendPlayStateBroadcast(false);
    }

    @Override
    protected void onDestroy() {
        // Each of these may be null when onCreate returned early for "exit".
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (progressUpdater != null) {
            progressUpdater.pauseUpdates();
        }
        if (coverAnimator != null) {
            // Listeners go before cancel: cancelling ends the animation, and the
            // AnimationCallbackAdapter would start it again at that end.
            coverAnimator.removeAllListeners();
            coverAnimator.cancel();
        }
        // A newer screen may already hold the instance, and it must not be cleared from under it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The song-list page leaves its own layers first (selection, search, the opened list).
        SongListFragment songListFragment = getSongListFragment();
        // handleBack returning 1 means the song-list page used the press; any other value, or
        // another page, lets the screen handle it normally.
        if (viewModel.currentPage == 1 && songListFragment != null && songListFragment.handleBack() == 1) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton: {
                MediaControllerCompat controller = viewModel.musicController.mediaController;
                if (controller == null) break;
                // A playing state not known yet (null) counts as paused, so the button sends play.
                if (Boolean.TRUE.equals(viewModel.playingLiveData.getValue())) {
                    controller.getTransportControls().pause();
                } else {
                    controller.getTransportControls().play();
                }
                break;
            }
            case R.id.playOrderButton:
                cyclePlayOrder();
                break;
            case R.id.queueButton:
                queuePanel.setVisibility(queuePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.saveQueueButton:
                DialogUtils.showSongListDialog(this, new Data.SongList(), 0, false, null, new SongListAddListener(this));
                break;
            case R.id.delete_not_found:
                removeNotFoundSongs();
                break;
        }
    }

    /**
     * Shows the page (0 play, 1 song lists, 2 account) in the pager and marks it in the navigation.
     * The pager and the navigation call back here, so a page already shown ends the round.
     */
    public final void switchPage(int page) {
        if (viewModel.currentPage == page) return;
        viewModel.currentPage = page;
        if (viewPager.getCurrentItem() != page) {
            // Before the first layout the pager jumps straight to the page; it scrolls smoothly
            // only once it has been laid out.
            viewPager.setCurrentItem(page, viewPager.isLaidOut());
        }
        if (navigationBar != null) {
            // The page number indexes the menu items, so the menu order must follow the pages 0,
            // 1, 2 and the page must be within 0..2.
            navigationBar.setSelectedItemId(navigationBar.getMenu().getItem(page).getItemId());
        }
        if (navigationRail != null) {
            navigationRail.setSelectedItemId(navigationRail.getMenu().getItem(page).getItemId());
        }
    }

    public final ClassicPlayFragment getPlayFragment() {
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which is the
        // position here. Page 0 may hold a ModernPlayFragment, and then this returns null.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f0");
        return fragment instanceof ClassicPlayFragment ? (ClassicPlayFragment) fragment : null;
    }

    public final SongListFragment getSongListFragment() {
        // No type check is needed because page 1 is always a SongListFragment. This is null before
        // that page has been made.
        return (SongListFragment) getSupportFragmentManager().findFragmentByTag("f1");
    }

    // 播放顺序：0 顺序播放，1 列表循环，2 单曲循环，3 随机播放
    public final void setPlayOrderIcon(int playOrder) {
        switch (playOrder) {
            case 1:
                playOrderButton.setImageResource(R.drawable.round_repeat_24);
                break;
            case 2:
                playOrderButton.setImageResource(R.drawable.round_repeat_one_24);
                break;
            case 3:
                playOrderButton.setImageResource(R.drawable.round_shuffle_24);
                break;
            // Play order 0 and any value outside 0..3 show the sequential icon.
            default:
                playOrderButton.setImageResource(R.drawable.round_low_priority_24);
                break;
        }
    }

    /**
     * Asks the session for the next play order; the icon follows when the session reports the new
     * repeat and shuffle modes back (MyViewModel.updatePlayOrder), and the service stores it.
     */
    public final void cyclePlayOrder() {
        MediaControllerCompat controller = viewModel.musicController.mediaController;
        if (controller == null) return;
        // The order steps 0, 1, 2, 3 and wraps back to 0, e.g. (3 + 1) % 4 = 0. Every case sets
        // both modes, so nothing of the earlier order is left over.
        int playOrder = (viewModel.playOrder + 1) % 4;
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        switch (playOrder) {
            case 1:
                controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
                controls.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
                break;
            case 2:
                controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
                controls.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
                break;
            case 3:
                controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
                controls.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
                break;
            default:
                controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
                controls.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
                break;
        }
    }

    // 进度条与当前时间（m:ss）
    public final void setPlayPosition(long position) {
        // The position is in milliseconds, and all three bars take the same value.
        seekBar.setProgress((int) position);
        panelSeekBar.setProgress((int) position);
        miniProgressBar.setProgress((int) position);
        // Minutes are not wrapped into hours: 65000 ms shows "1:05" and 3725000 ms shows "62:05".
        // Seconds under 10 get a leading zero.
        positionText.setText((position / 60000) + (((position / 1000) % 60 < 10) ? ":0" : ":") + ((position / 1000) % 60));
    }

    /**
     * Marks the playing song in the queue and in the song lists and scrolls the queue to it.
     */
    public final void locatePlayingSong(String uri) {
        // Both values are static, so every queue and song adapter marks the same playing uri.
        PlayingQueueAdapter.playingUri = uri;
        SongAdapter.emptyPath = uri;
        if (queueAdapter != null) {
            // The playing row is placed 80 dp below the top of the list instead of at its edge.
            queueListView.setSelectionFromTop(queueAdapter.indexOfPlayingItem(), AppUtils.dpToPx(this, 80.0F));
        }
        SongListFragment songListFragment = getSongListFragment();
        if (songListFragment != null && songListFragment.songAdapter != null) {
            songListFragment.songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the current value of the now-playing state again through its observer: 0 the song,
     * 1 the position, 2 the playing state.
     */
    public final void refreshState(int kind) {
        Object value;
        switch (kind) {
            case 0:
                value = viewModel.songLiveData.getValue();
                break;
            case 1:
                value = viewModel.progressLiveData.getValue();
                break;
            default:
                value = viewModel.playingLiveData.getValue();
                break;
        }
        // A state with no value yet is not passed on, so the observer never gets null from here.
        if (value != null) {
            // A fresh observer of the same kind as in observeViewModel is called directly rather
            // than through the LiveData.
            new MainStateObserver(this, kind).onChanged(value);
        }
    }

    // 愚人节页面盖住页面区域
    public final void setAprilFool(boolean enabled) {
        Fragment fool = getSupportFragmentManager().findFragmentById(R.id.foolContainer);
        if (enabled && fool == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.foolContainer, new FoolFragment()).commit();
            findViewById(R.id.foolContainer).setVisibility(View.VISIBLE);
        } else if (!enabled && fool != null) {
            getSupportFragmentManager().beginTransaction().remove(fool).commit();
            findViewById(R.id.foolContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the song-list overview from the store; with reopen the opened list is shown again
     * too.
     */
    public final void refreshSongLists(boolean reopen) {
        SongListFragment songListFragment = getSongListFragment();
        // There is nothing to refresh before the song-list page has made its view or after it has
        // lost it.
        if (songListFragment == null || songListFragment.getView() == null) return;
        songListFragment.refreshSongLists();
        // A set listName means a list is open; it is shown again only when reopen asks for it.
        if (reopen && songListFragment.listName != null) {
            songListFragment.showSongList(songListFragment.listName);
        }
    }

    /**
     * Loads the song lists again as the splash does at start (the server's lists follow the
     * changed server settings), then refreshes the song-list page.
     */
    public final void reloadSongLists(boolean reopen) {
        SongListStore.refresh();
        refreshSongLists(reopen);
    }

    // 局域网网页服务
    public final void setWebServerEnabled(boolean enabled) {
        Intent intent = new Intent(this, WebService.class);
        if (enabled) {
            startService(intent);
        } else {
            stopService(intent);
        }
    }

    public final void setCoverSpinning(Boolean playing) {
        if (playing) {
            // A cover already turning is not started again, so a repeated playing value keeps its
            // angle.
            if (!coverAnimator.isStarted()) {
                coverAnimator.addListener(new AnimationCallbackAdapter(0, this));
                coverAnimator.start();
            }
        } else if (coverAnimator.isStarted()) {
            coverAnimator.cancel();
        }
    }

    // 会话的 PLAY_ERROR 事件
    public final void showPlayError(Object message) {
        // The error is taken, so a screen made again does not show it a second time.
        if (message == null) return;
        // Clearing the value calls this observer again with null, which the check above ends.
        viewModel.errorLiveData.setValue(null);
        new AlertDialog.Builder(this)
                .setTitle("播放出错")
                .setMessage(String.valueOf(message))
                .setPositiveButton("定位出错歌曲", new MainDialogClickListener(this, 1))
                .setNegativeButton("总是跳过", new MainDialogClickListener(this, 3))
                .setNeutralButton("关闭", new MainDialogClickListener(this, 0))
                .show();
    }

    /**
     * The song editor's pick buttons launch editResultLauncher; the path of the picked file goes
     * into the editor's field that asked for it.
     */
    public final void onEditResult(ActivityResult result) {
        // A cancelled pick, or one with no uri, changes nothing.
        if (result.getResultCode() != RESULT_OK || result.getData() == null || result.getData().getData() == null) return;
        File file = UriUtils.uri2File(result.getData().getData());
        // Only a file path goes into the field; a uri that UriUtils cannot turn into a file is
        // dropped.
        if (file != null && DialogUtils.pickTarget != null) {
            DialogUtils.pickTarget.setText(file.getAbsolutePath());
        }
    }

    // 从播放队列移除找不到文件的歌曲
    public final void removeNotFoundSongs() {
        MediaControllerCompat controller = viewModel.musicController.mediaController;
        if (controller == null || controller.getQueue() == null) return;
        // The scan finishes before any removal, so the queue list is not changed while it is
        // walked.
        List<MediaSessionCompat.QueueItem> notFound = new ArrayList<>();
        for (MediaSessionCompat.QueueItem item : controller.getQueue()) {
            // A song counts as not found when getPathIcon gives the warning icon for its media
            // uri.
            if (MediaFileUtils.getPathIcon(item.getDescription().getMediaUri().toString()) == R.drawable.round_warning_24) {
                notFound.add(item);
            }
        }
        for (MediaSessionCompat.QueueItem item : notFound) {
            controller.removeQueueItem(item.getDescription());
        }
    }

    /**
     * Page 0 is the play page (the modern one when isNewAppearance is set), page 1 the song lists,
     * page 2 the account page.
     */
    public static final class PagesAdapter extends FragmentStateAdapter {
        public PagesAdapter(@NonNull FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 1:
                    return new SongListFragment();
                case 2:
                    return new AccountFragment();
                default:
                    // The appearance preference is read when the fragment is made, so a change
                    // shows only on fragments made after it.
                    return AppPreferences.prefs.getBoolean("isNewAppearance", false) ? new ModernPlayFragment() : new ClassicPlayFragment();
            }
        }

        @Override
        public int getItemCount() {
            // This must match the three navigation items and the page numbers switchPage uses.
            return 3;
        }
    }
}
