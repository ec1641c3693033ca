/*
 * Shows the now-playing screen: song title and artist, a details text, album art that can be
 * swapped for a scrolling lyric list, a settings bar for lyric color and text size, and a
 * full-screen mode built from view transforms. onCreateView inflates the layout, resolves two
 * theme colors, binds views and listeners, then observes the shared view model. Each song it emits
 * goes through updateSongInfo, which fills the text views, rebuilds the lyric list through
 * initLyricList and only then stores the song in currentSong. Helper listeners, handlers and
 * threads all receive the fragment itself and share its public lyric state (autoScroll,
 * currentLineIndex, selectedLines). onResume and onPause start and pause a playback progress
 * ticker.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.viewmodels.MyViewModel;
import app.listeners.ActionClickListener;
import app.listeners.ItemClickListener;
import app.listeners.PlaybackProgressTicker;
import app.playqueue.LyricAdapter;
import auth.AuthHelper;

/**
 * Acts as its own click and long-click listener; onClick and onLongClick both dispatch on the view
 * id.
 */
public class ClassicPlayFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    public final com.valrerel.musicplayer.utils.OwnerHandler uiHandler;
    public boolean lyricReady;
    public final ActionClickListener colorClickListener;
    /**
     * Built on the main looper with a reference to this fragment, so its messages run on the UI
     * thread.
     */
    public final LyricScrollHandler handler;
    /**
     * The one final array is passed to every LyricAdapter made in initLyricList, so adapters for
     * successive songs share the same selection state.
     */
    public final SparseBooleanArray selectedLines = new SparseBooleanArray();
    public View rootView;

    public View fullScreenPlaceholder;
    public TextView songTitleView;
    public TextView songArtistView;
    public TextView songInfoView;
    public TextView songInfoTitleView;
    public ImageView songTypeTag;

    public ImageView fullScreenIcon;
    public ScrollView songDetailScroll;
    public View lyricAddView;
    public View lyricFooterView;
    /**
     * Starts true; initLyricList and a play-this-line click set it back to true, and each time
     * they also hide lyricSkipToLayout and stop scrollThread.
     */
    public boolean autoScroll = true;
    public int primaryVariantColor;
    public int onPrimaryColor;
    public int lastLyricIndex;
    public ShapeableImageView placeholderImage;
    public MyViewModel viewModel;
    public Song currentSong;
    public ShapeableImageView albumImageView;
    public RelativeLayout songLyricLayout;
    public MaterialCardView settingsBar;
    public ImageView settingsIcon;
    public PlaybackProgressTicker lyricUpdater;
    public ImageView moreButton;

    public int scrollOffset;
    /**
     * The constructor creates this thread but does not start it; restartScrollThread swaps in a
     * fresh, started one.
     */
    public com.valrerel.musicplayer.fragment.DelayedMessageThread updateThread;
    /**
     * Interrupted by stopScrollThread, but only while its running flag is set.
     */
    public com.valrerel.musicplayer.fragment.DelayedMessageThread scrollThread;

    public boolean settingsVisible;
    public int textSizeStep;
    public int primaryColor;

    public Data.ALyric currentLyric;
    public LyricData lyricProvider;
    public int currentLineIndex;
    public int highlightIndex;
    public int headerHeight;
    public LyricAdapter lyricAdapter;
    public ListView lyricList;
    public int pendingIndex;
    public int lineCount;
    public int lastSeekIndex;
    // The sleep-timer minutes last passed to onLyricProgress.
    public int lastTiming = -1;


    /**
     * True while the album art fills the placeholder; each full-screen click picks its animation
     * from this flag and then flips it.
     */
    public boolean fullScreenActive = false;

    /**
     * False means the album art is visible and the lyric layout hidden; toggleAlbumLyric flips it.
     */
    public boolean albumLyricShown = false;

    // Touch tracking of the lyric list (PlayTouchListener): raw positions while dragging, view
    // positions at press and release.
    public int lastRawX, lastRawY, currentRawX, currentRawY, downX, downY, upX, upY;

    public ImageView translateButton;
    public ImageView unusedImageView;

    /**
     * Handlers and listeners are built before any view exists so they can be final fields;
     * colorClickListener is attached to the five color buttons and the two text-size buttons in
     * onCreateView.
     */
    public ClassicPlayFragment() {
        handler = new LyricScrollHandler(this, Looper.getMainLooper());
        updateThread = new DelayedMessageThread(this);
        this.settingsVisible = false;
        this.colorClickListener = new ActionClickListener(5, this);
        this.uiHandler = new com.valrerel.musicplayer.utils.OwnerHandler(this, Looper.getMainLooper(), 3);
    }

    // Blank header and footer of half the list height, so the first and last lines can reach the middle
    public final void addLyricPadding() {
        if (lyricAddView == null) {
            LayoutInflater l = LayoutInflater.from(getContext());
            lyricAddView = l.inflate(R.layout.lyric_addview, null);
        }
        // The footer is a view of its own: one view cannot stand in the list twice.
        if (lyricFooterView == null) {
            lyricFooterView = LayoutInflater.from(getContext()).inflate(R.layout.lyric_addview, null);
        }
        // Each blank is half the list height, for example 600 px each on a 1200 px list; if the
        // list has not been laid out yet its height is 0 and so is the padding.
        lyricAddView.findViewById(R.id.lyricBlank).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lyricList.getHeight() / 2));
        lyricFooterView.findViewById(R.id.lyricBlank).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lyricList.getHeight() / 2));
        // Checking the header count keeps the blanks from being added again when the next song
        // rebuilds the list; after the first call only their heights are updated.
        if (lyricList.getHeaderViewsCount() <= 0) {
            lyricList.addHeaderView(lyricAddView);
            lyricList.addFooterView(lyricFooterView);
        }
    }

    /**
     * Resets the lyric view for a new song. It expects lyricLiveData to already hold a LyricData,
     * since the provider is dereferenced at the end.
     */
    public final void initLyricList() {
        this.autoScroll = true;
        rootView.findViewById(R.id.lyricSkipToLayout).setVisibility(View.INVISIBLE);
        // -1 marks that no lyric line is current yet.
        this.currentLineIndex = -1;
        this.lyricProvider = viewModel.lyricLiveData.getValue();
        // Any scroll thread still running for the previous lyric is interrupted before the new
        // adapter takes over.
        this.stopScrollThread();
        this.lyricAdapter = new LyricAdapter(this.getContext(), this.lyricProvider, this.selectedLines);
        this.lyricList.setAdapter(this.lyricAdapter);
        this.addLyricPadding();
        // A placeholder current line whose numeric fields are all zero except the 0.1f, so a
        // play-this-line tap made before any real line arrives seeks to 0 ms.
        this.currentLyric = new Data.ALyric(0, "", "00:00", 0L, 0.1f);
        this.lyricAdapter.notifyDataSetChanged();
        ((TextView) rootView.findViewById(R.id.thisLineTime)).setText(this.currentLyric.displayTime);
        // Position 0 is the half-height header blank, so its top lands at half the list height
        // minus 1.5 highlight rows: for a 1200 px list and 80 px rows, 600 - 240 / 2 = 480 px. The
        // multiply runs before the integer divide, so an 81 px row gives 243 / 2 = 121.
        this.lyricList.setSelectionFromTop(0, this.lyricList.getHeight() / 2 - this.lyricAdapter.highlightHeight * 3 / 2);
        // The load callback is registered last, once the adapter and padding it may touch are in
        // place.
        this.lyricProvider.setOnLyricLoadCallback(new ClassicPlayLyricListener(this));
    }

    /**
     * Both observers are tied to the view lifecycle, so they are dropped when the view is
     * destroyed and added again by the next onCreateView; LiveData hands over the latest value
     * once that lifecycle is started.
     */
    public void observeViewModel() {
        viewModel.songLiveData.observe(getViewLifecycleOwner(), song -> {
            // The song is shown first, which rebuilds the lyric list, and only then does
            // onLyricStart run.
            this.updateSongInfo(song);
            this.onLyricStart();
        });
        viewModel.playingLiveData.observe(getViewLifecycleOwner(), isPlaying -> {
            this.onPlayingChanged(isPlaying);

        });
        // Logged at error level each time the observers are registered.
        Log.e("ClassicPlayFragment", "inited Observer");
    }

    public final void showMoreMenu(){
        // Before the first song arrives there is no song to show the menu for.
        if (currentSong == null) return;
        // The menu is anchored to the more button and trimmed before it is shown.
        PopupMenu itemMenu = new PopupMenu(requireContext(), moreButton);
        itemMenu.getMenuInflater().inflate(R.menu.home_info_menu,
                itemMenu.getMenu());
        if (!currentSong.getSongPath().matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
            itemMenu.getMenu().removeItem(R.id.item_menu_share);
        }
        // Clean-cache appears only when a cached copy of this path exists.
        if (!MediaFileUtils.isAudioCached(currentSong.getSongPath())) {
            itemMenu.getMenu().removeItem(R.id.item_menu_clean_cache);
        }
        itemMenu.setOnMenuItemClickListener(
                new ClassicMenuItemClickListener(this));

        itemMenu.show();
    }

    /**
     * Receives every playing-state value from the observer; the body is empty, so play and pause
     * do not change this screen.
     */
    public void onPlayingChanged(final Boolean isPlaying) {
    }

    // 0 red, 2 green, 3 yellow, 4 purple, anything else blue
    public final void selectColor(final int index){
        ((ImageView) rootView.findViewById(R.id.color_red)).setImageDrawable(null);
        ((ImageView) rootView.findViewById(R.id.color_blue)).setImageDrawable(null);
        ((ImageView) rootView.findViewById(R.id.color_green)).setImageDrawable(null);
        ((ImageView) rootView.findViewById(R.id.color_yellow)).setImageDrawable(null);
        ((ImageView) rootView.findViewById(R.id.color_purple)).setImageDrawable(null);
        ((ImageView) rootView.findViewById((index == 0) ? R.id.color_red :
                ((index == 2) ? R.id.color_green : ((index == 3) ? R.id.color_yellow : (index == 4 ? R.id.color_purple : R.id.color_blue))))).setImageDrawable(getContext().getDrawable(R.drawable.round_check_white_24));
    }

    /**
     * nextIdx is always the opposite of albumLyricShown, so the first branch runs when lyrics are
     * showing and the second when the album is showing. The flag flips only when songLyricLayout
     * exists.
     */
    public final void toggleAlbumLyric() {
        final boolean nextIdx = !this.albumLyricShown;
        if (this.songLyricLayout != null) {
            final Animation toHide = AnimationUtils.loadAnimation(this.getContext(), R.anim.gradually_hide);
            final Animation toShow = AnimationUtils.loadAnimation(this.getContext(), R.anim.gradually_show);
            if (!nextIdx && this.albumLyricShown) {
                this.songLyricLayout.startAnimation(toHide);
                // The fade still plays after the view is set invisible, because a view with a
                // running animation keeps being drawn until it ends.
                this.songLyricLayout.setVisibility(RelativeLayout.INVISIBLE);
                this.settingsIcon.setImageTintList(ColorStateList.valueOf(this.onPrimaryColor));
                this.settingsBar.setVisibility(View.INVISIBLE);
                this.albumImageView.startAnimation(toShow);
                this.albumImageView.setVisibility(View.VISIBLE);
                // Closing the lyrics also closes the settings bar and resets its icon tint, so the
                // flag is cleared to make the next settings click open the bar again.
                this.settingsVisible = false;
            } else if (!this.albumLyricShown) {
                this.songLyricLayout.startAnimation(toShow);
                this.songLyricLayout.setVisibility(View.VISIBLE);
                this.albumImageView.startAnimation(toHide);
                this.albumImageView.setVisibility(View.INVISIBLE);
            }
            this.albumLyricShown = !this.albumLyricShown;
        }
    }

    public final void updateSongInfo(final Song song){
        // Tags are read from the file itself; isValid picks which source fills the views below.
        Data.Metadata result = MediaFileUtils.getLocalMetadata(song.getSongPath(), song.getType());

        songTypeTag.setImageResource(MediaFileUtils.getPathIcon(song.getSongPath()));

        // With valid metadata the duration and bitrate strings are parsed as longs, so they must
        // hold plain numbers; title and artist fall back to the song's own values when null (the
        // title also when "null": a file without tags).
        if (result.isValid) {
            songInfoTitleView.setText(R.string.fileMetaDataInfo);
            this.songTitleView.setText((result.title == null || result.title.equals("null")) ? song.getSongTitle() : result.title);
            songArtistView.setText((result.artist == null) ? song.getArtistName() : result.artist);
            songInfoView.setText(
                    getString(R.string.title_album) + result.album + "\n"
                            + getString(R.string.title_duration) + MediaFileUtils.formatDuration(Long.parseLong(result.duration)) + "\n"
                            + getString(R.string.title_bitrate) + Long.parseLong(result.bitrate) / 1024 + "Kbps\n"
                            + getString(R.string.title_mimetype) + result.mimetype + "\n"
                            + getString(R.string.file_size) + result.sizeByte + "\n"
                            + getString(R.string.title_path) + song.getSongPath() + "\n"
                            + getString(R.string.title_lyric) + song.getLyricPath() +
                            ((song.getCover() != null) ?
                                    "\n" + getString(R.string.title_cover) + song.getCover() :
                                    ""));
        } else {
            songInfoTitleView.setText(R.string.fileInfo);
            this.songTitleView.setText(song.getSongTitle());
            songArtistView.setText(song.getArtistName());
            songInfoView.setText(
                    getString(R.string.title_album) + song.getAlbumName() + "\n"
                            + getString(R.string.title_duration) + MediaFileUtils.formatDuration(song.getSongDuration()) + "\n"
                            + getString(R.string.title_bitrate) + (long) ((double) song.getSize() / (double) (song.getSongDuration() / 8000.0) / 1024.0) + "Kbps\n"
                            + getString(R.string.title_mimetype) + song.getType() + "\n"
                            + getString(R.string.file_size) + ConvertUtils.byte2FitMemorySize(song.getSize(), 3) + "\n"
                            + getString(R.string.title_path) + song.getSongPath() + "\n"
                            + getString(R.string.title_lyric) + song.getLyricPath() +
                            ((song.getCover() != null) ?
                                    "\n" + getString(R.string.title_cover) + song.getCover() :
                                    ""));
        }
        // A null bitmap clears the image instead of leaving the previous song's cover.
        this.albumImageView.setImageBitmap(viewModel.albumBitmap == null ? null : viewModel.albumBitmap);

        // Every new song rebuilds the lyric list and then refreshes the main screen's playing state.
        this.initLyricList();
        MainActivity.instance.refreshState(2);
        // Stored last, so while initLyricList runs currentSong still holds the previous song;
        // showMoreMenu and the type-tag click read it from here on.
        this.currentSong = song;
    }

    /**
     * Runs right after updateSongInfo for each song the observer delivers; the body is empty.
     */
    public void onLyricStart(){

    }

    public void onLyricSeek(int lineIndex){

    }

    public void onLyricProgress(int lineIndex){

    }

    public void onLyricDragged(){

    }

    // After a tag edit the song is played again, so the song observer shows the new tags.
    public void onSongAdded(Song song){

    }

    /**
     * A finished or interrupted Java thread cannot be started again, so each restart builds and
     * starts a new instance; the old one is interrupted only while its running flag is set.
     */
    public final void restartScrollThread() {
        if (this.updateThread != null && this.updateThread.running) {
            this.updateThread.interrupt();
        }
        this.updateThread = new DelayedMessageThread(this);
        this.updateThread.start();
    }

    /**
     * The ticker is created lazily on the first resume and reused after that, so each fragment
     * instance has at most one; later resumes only un-pause it.
     */
    public final void startLyricUpdater() {
        if (this.lyricUpdater == null) {
            this.lyricUpdater = new PlaybackProgressTicker(this, 0);
            this.lyricUpdater.start();
        } else if (this.lyricUpdater.isPaused()) {
            this.lyricUpdater.resumeUpdates();
        }
    }

    /**
     * Pausing is skipped when the ticker was never created or is already paused.
     */
    public final void pauseLyricUpdater() {
        if (this.lyricUpdater != null && !this.lyricUpdater.isPaused()) {
            this.lyricUpdater.pauseUpdates();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared one by one; any id not listed is ignored.
        switch (v.getId()) {
            case R.id.albumImageView:
                this.toggleAlbumLyric();
                break;
            case R.id.btnMore:
                this.showMoreMenu();
                break;
            case R.id.fullScreenIcon:
                final boolean nextIdx = !this.fullScreenActive;
                // nextIdx false means full screen is on now, so this branch shrinks the art back.
                // With an album width of 1000 and a placeholder height of 1600, the art scales
                // from 1.0 to 0.625 and moves up 300 px, while the details scroll slides up from
                // 600 px below to 0.
                if (!nextIdx) {
                    this.fullScreenIcon.setImageDrawable(this.requireContext().getDrawable(R.drawable.round_fullscreen_24));
                    this.songDetailScroll.setVisibility(View.VISIBLE);
                    ObjectAnimator animX = ObjectAnimator.ofFloat(this.albumImageView, "scaleX",
                            new float[]{1.0f, this.albumImageView.getWidth() / (float) this.fullScreenPlaceholder.getHeight()});
                    ObjectAnimator animY = ObjectAnimator.ofFloat(this.albumImageView, "scaleY",
                            new float[]{1.0f, this.albumImageView.getWidth() / (float) this.fullScreenPlaceholder.getHeight()});
                    ObjectAnimator animAY = ObjectAnimator.ofFloat(this.albumImageView, "translationY",
                            new float[]{0.0f, -(this.fullScreenPlaceholder.getHeight() - this.albumImageView.getWidth()) / 2.0f});
                    ObjectAnimator animLy = ObjectAnimator.ofFloat(this.songDetailScroll, "translationY",
                            new float[]{(float) (this.fullScreenPlaceholder.getHeight() - this.albumImageView.getWidth()), 0.0f});
                    ObjectAnimator animLy2 = ObjectAnimator.ofFloat(this.songLyricLayout, "translationY",
                            new float[]{0.0f, -(this.fullScreenPlaceholder.getHeight() - this.albumImageView.getWidth()) / 2.0f});
                    ObjectAnimator animIcon = ObjectAnimator.ofFloat(this.settingsIcon, "translationY",
                            new float[]{0.0f, -(this.fullScreenPlaceholder.getHeight() - this.albumImageView.getWidth())});
                    ObjectAnimator animSetting = ObjectAnimator.ofFloat(this.settingsBar, "translationY",
                            new float[]{0.0f, -(this.fullScreenPlaceholder.getHeight() - this.albumImageView.getWidth())});
                    ObjectAnimator animFull = ObjectAnimator.ofFloat(this.fullScreenIcon, "translationY",
                            new float[]{0.0f, -(this.fullScreenPlaceholder.getHeight() - this.albumImageView.getWidth())});
                    final AnimatorSet mAnimatorSet = new AnimatorSet();
                    mAnimatorSet.play(animY).with(animX).with(animAY).with(animLy).with(animLy2).with(animIcon).with(animFull).with(animSetting);
                    mAnimatorSet.setDuration(500L);
                    mAnimatorSet.addListener(new ClassicLyricWidthAnimEnd(this));
                    mAnimatorSet.start();
                } else {
                    this.fullScreenIcon.setImageDrawable(this.requireContext().getDrawable(R.drawable.round_fullscreen_exit_24));
                    // Entering full screen scales the art to the placeholder height: a 1000 px art
                    // in a 1600 px placeholder scales 1.6, moves down 300 px to stay centered, and
                    // pushes the details and icons down 600 px.
                    ObjectAnimator animX = ObjectAnimator.ofFloat(this.albumImageView, "scaleX",
                            new float[]{1.0f, this.fullScreenPlaceholder.getHeight() / (float) this.albumImageView.getHeight()});
                    ObjectAnimator animY = ObjectAnimator.ofFloat(this.albumImageView, "scaleY",
                            new float[]{1.0f, this.fullScreenPlaceholder.getHeight() / (float) this.albumImageView.getHeight()});
                    ObjectAnimator animAY = ObjectAnimator.ofFloat(this.albumImageView, "translationY",
                            new float[]{0.0f, (this.fullScreenPlaceholder.getHeight() - this.albumImageView.getHeight()) / 2.0f});
                    ObjectAnimator animLy = ObjectAnimator.ofFloat(this.songDetailScroll, "translationY",
                            new float[]{0.0f, (float) (this.fullScreenPlaceholder.getHeight() - this.albumImageView.getHeight())});
                    ObjectAnimator animLy2 = ObjectAnimator.ofFloat(this.songLyricLayout, "translationY",
                            new float[]{0.0f, (this.fullScreenPlaceholder.getHeight() - this.albumImageView.getHeight()) / 2.0f});
                    ObjectAnimator animIcon = ObjectAnimator.ofFloat(this.settingsIcon, "translationY",
                            new float[]{0.0f, (float) (this.fullScreenPlaceholder.getHeight() - this.albumImageView.getHeight())});
                    ObjectAnimator animSetting = ObjectAnimator.ofFloat(this.settingsBar, "translationY",
                            new float[]{0.0f, (float) (this.fullScreenPlaceholder.getHeight() - this.albumImageView.getHeight())});
                    ObjectAnimator animFull = ObjectAnimator.ofFloat(this.fullScreenIcon, "translationY",
                            new float[]{0.0f, (this.fullScreenPlaceholder.getHeight() - this.albumImageView.getHeight())});
                    final AnimatorSet mAnimatorSet = new AnimatorSet();
                    mAnimatorSet.play(animY).with(animX).with(animAY).with(animLy2).with(animIcon).with(animFull).with(animLy).with(animSetting);
                    mAnimatorSet.setDuration(500L);
                    mAnimatorSet.addListener(new ClassicLyricHeightAnimEnd(this));
                    mAnimatorSet.start();
                }
                // The flag flips when the animation starts, not when it ends, so a second tap
                // during the 500 ms picks the other branch.
                this.fullScreenActive = nextIdx;
                break;
            case R.id.settingsIcon:
                final boolean oldActive = this.settingsVisible;
                final boolean newNotVisible = oldActive;
                // newNotVisible always equals the old state, so the first branch closes an open
                // bar and the second opens a closed one, tinting the icon with primaryVariantColor
                // while it is open.
                final boolean newVisible = !oldActive;
                // Without a settings bar the flag is left unchanged.
                if (this.settingsBar != null) {
                    if (!newVisible && newNotVisible) {
                        final Animation toHide = AnimationUtils.loadAnimation(this.getContext(), R.anim.gradually_movedown_hide);
                        this.settingsBar.startAnimation(toHide);
                        this.settingsIcon.setImageTintList(ColorStateList.valueOf(this.onPrimaryColor));
                        this.settingsBar.setVisibility(View.INVISIBLE);
                    } else if (!newNotVisible) {
                        final Animation toShow = AnimationUtils.loadAnimation(this.getContext(), R.anim.gradually_movedown_show);
                        this.settingsBar.setVisibility(View.VISIBLE);
                        this.settingsIcon.setImageTintList(ColorStateList.valueOf(this.primaryVariantColor));
                        this.settingsBar.startAnimation(toShow);
                    }
                    this.settingsVisible = !this.settingsVisible;
                    break;
                }
                break;
            case R.id.playThisLine:
            case R.id.thisLineTime:
                // Playback is resumed only from the paused state before the seek; a missing state
                // or any other state is left alone.
                if (viewModel.musicController.mediaController.getPlaybackState() != null && viewModel.musicController.mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    viewModel.musicController.mediaController.getTransportControls().play();
                }
                // Jumps to the start of the line held in currentLyric, then returns the list to
                // automatic scrolling and hides the skip-to control.
                viewModel.musicController.mediaController.getTransportControls().seekTo(this.currentLyric.startMillionTime);
                this.autoScroll = true;
                rootView.findViewById(R.id.lyricSkipToLayout).setVisibility(View.INVISIBLE);
                this.stopScrollThread();
                break;
            case R.id.songTypeTag:
                // Re-reads the icon for the current path; before any song has arrived the tap does
                // nothing.
                if (currentSong != null) songTypeTag.setImageResource(MediaFileUtils.getPathIcon(currentSong.getSongPath()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The view model is scoped to the main activity, so this fragment shares its song, lyric
        // and bitmap data with that activity.
        viewModel = new ViewModelProvider(MainActivity.instance).get(MyViewModel.class);

        TypedValue colorPrimaryVariant = new TypedValue();
        // One TypedValue serves both lookups; each color is copied out right after its resolve,
        // before the next call overwrites it.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimaryVariant, colorPrimaryVariant, true);
        primaryVariantColor = colorPrimaryVariant.data;

        getContext().getTheme().resolveAttribute(R.attr.colorOnPrimary, colorPrimaryVariant, true);
        onPrimaryColor = colorPrimaryVariant.data;

        fullScreenIcon = this.rootView.findViewById(R.id.fullScreenIcon);
        placeholderImage = this.rootView.findViewById(R.id.placeholder2);
        songDetailScroll = this.rootView.findViewById(R.id.songDetailScroll);
        fullScreenIcon.setOnClickListener(this);

        rootView.findViewById(R.id.color_red).setOnClickListener(colorClickListener);
        rootView.findViewById(R.id.color_blue).setOnClickListener(colorClickListener);
        rootView.findViewById(R.id.color_green).setOnClickListener(colorClickListener);
        rootView.findViewById(R.id.color_yellow).setOnClickListener(colorClickListener);
        rootView.findViewById(R.id.color_purple).setOnClickListener(colorClickListener);

        rootView.findViewById(R.id.largerText).setOnClickListener(colorClickListener);
        rootView.findViewById(R.id.smallerText).setOnClickListener(colorClickListener);

        // Key lyricColorId defaults to 1, which selectColor shows as blue.
        selectColor(AppPreferences.prefs.getInt("lyricColorId", 1));

        songTitleView = this.rootView.findViewById(R.id.home_song_title);
        songArtistView = this.rootView.findViewById(R.id.home_song_artist);
        songInfoView = this.rootView.findViewById(R.id.home_song_info);
        songTypeTag = this.rootView.findViewById(R.id.songTypeTag);
        albumImageView = this.rootView.findViewById(R.id.albumImageView);
        this.songLyricLayout = this.rootView.findViewById(R.id.songLyricLayout);
        this.settingsBar = this.rootView.findViewById(R.id.settingsBar);
        this.settingsIcon = this.rootView.findViewById(R.id.settingsIcon);
        this.fullScreenPlaceholder = this.rootView.findViewById(R.id.fullScreenPlaceHolder);
        this.lyricList = this.rootView.findViewById(R.id.lyricList);
        this.songInfoTitleView = this.rootView.findViewById(R.id.home_song_info_title);

        // Mode 2 is ListView.CHOICE_MODE_MULTIPLE, so several lyric lines can be checked at once.
        this.lyricList.setChoiceMode(2);
        this.songTitleView.setOnLongClickListener(this);
        this.songTypeTag.setOnClickListener(this);
        this.settingsIcon.setOnClickListener(this);
        this.lyricList = this.rootView.findViewById(R.id.lyricList);
        this.albumImageView.setOnClickListener(this);
        this.albumImageView.setOnLongClickListener(this);
        moreButton = this.rootView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);
        rootView.findViewById(R.id.playThisLine).setOnClickListener(this);

        this.lyricList = this.rootView.findViewById(R.id.lyricList);
        this.lyricList.setChoiceMode(2);
        // Touch, scroll and item-click handlers all receive the fragment and work on its lyric
        // state.
        this.lyricList.setOnTouchListener(new PlayTouchListener(this, 0));
        this.lyricList.setOnScrollListener(new ClassicLyricScrollListener(this));
        this.lyricList.setOnItemClickListener(new ItemClickListener(2, this));

        // Observers are registered after every view is bound, because their callbacks write to
        // those views.
        this.observeViewModel();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.albumImageView:
                // Before API 29 without write permission, a notice is shown, but the save dialog
                // below still opens.
                if(Build.VERSION.SDK_INT < 29 && !PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DialogUtils.showMessage(getContext(), getString(R.string.manageExternalStorage));
                }
                // The save dialog opens only when a cover bitmap exists; the long click is
                // consumed either way.
                if(viewModel.albumBitmap != null){
                    DialogUtils.showSaveImageDialog(getContext(), viewModel.albumBitmap == null ? null : viewModel.albumBitmap, getString(R.string.saveImage), getString(R.string.saveAlbumCover));
                }
                return true;
            case R.id.home_song_title:
                // Copies "title - artist", then falls through to the default case, so this long
                // click is reported as not handled.
                AuthHelper.copyText(getContext(), ((String) this.songTitleView.getText()) + " - " + this.songArtistView.getText());
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ticker is paused while the fragment is not resumed, and onResume picks it up again.
        this.pauseLyricUpdater();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startLyricUpdater();
        // Reloads the cover on every resume, since the shared bitmap may have changed while the
        // screen was paused.
        this.albumImageView.setImageBitmap(viewModel.albumBitmap == null ? null : viewModel.albumBitmap);
    }

    /**
     * Only interrupts the thread; the field keeps its reference.
     */
    public final void stopScrollThread() {
        if (this.scrollThread != null && this.scrollThread.running) {
            this.scrollThread.interrupt();
        }
    }
}
