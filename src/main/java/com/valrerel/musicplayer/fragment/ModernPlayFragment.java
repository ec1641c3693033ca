/*
 * Player screen that adds four things to the classic player: a spectrum visualizer drawn on a
 * SurfaceView, an audio-effects panel (equalizer bands, presets, reverb, bass boost, loudness),
 * sleep-timer and speed bars, and an animated full-screen mode for the cover. onCreateView binds
 * the views, builds the equalizer and wires every control to onClick, which slides settings panels
 * in and out, toggles the visualizer and switches full screen. The "audioVisual" preference
 * decides whether the visualizer runs: it is flipped before toggleVisualizer reads it, and
 * onLyricStart rebuilds the SpectrumController on the player's current audio session. onPause,
 * onResume and onDestroyView pause, resume or release that controller and interrupt the background
 * threads. The fullScreenActive flag is shared by the visibility decisions throughout.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.viewmodels.MyViewModel;

import app.listeners.ActionClickListener;
import app.listeners.BackgroundTimerThread;
import app.listeners.ItemClickListener;

import auth.AuthHelper;
import visualizer.SpectrumController;
import render.Renderer;
import renderers.LineRenderer;
import renderers.BarRenderer;
import me.bogerchan.niervisualizer.core.RenderCore;

import java.util.ArrayList;

public class ModernPlayFragment extends ClassicPlayFragment {

    /**
     * Control area that swaps with a settings panel in showSettingsBar; it is hidden in portrait
     * multi-window mode when not in full screen.
     */
    public View constraintLayout;
    // The visualizer switch (audioVisual).
    public ImageView onOffButton;
    // The space the cover takes above the lyrics, gone in full screen, and the area holding both.
    public View lyricView, contentView;
    public static int initMarker;
    /**
     * Sleep-timer minutes (0 to 120) and play speed in tenths (1 to 30), each a bar plus its text
     * label.
     */
    public TextView timingText, speedText;
    public SeekBar timingBar, speedBar;
    /**
     * Becomes true only after initEqualizer has built every effect control without an exception;
     * after that, calls only resync the band bars.
     */
    public boolean equalizerReady = false;
    /**
     * Timer value used when no "timing" preference is stored.
     */
    public static final int DEFAULT_TIMING = 0;
    /**
     * One bar per equalizer band; each bar's progress is the band level minus the lowest level, so
     * the bar always starts at zero.
     */
    public SeekBar[] equalizerBars;
    /**
     * Replaced by a fresh controller on each visualizer start in onLyricStart, after the previous
     * one is released.
     */
    public SpectrumController visualizerManager = new SpectrumController();
    public SurfaceView waveView;
    /**
     * Stays null until startRotation creates it.
     */
    public ObjectAnimator rotationAnimator = null;
    /**
     * Interrupted in onPause and onDestroyView, but only while it reports running.
     */
    public BackgroundTimerThread renderThread = new BackgroundTimerThread(this);
    /**
     * Registered as a field initializer so it exists before the fragment starts, which the
     * activity-result API needs. On grant it clicks the visualizer button again, and that click
     * now passes the permission check in onClick.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
       new ActivityResultContracts.RequestPermission(),
       isGranted -> {
           if(isGranted){
               onOffButton.performClick();
           } else {
               Toast.makeText(getContext(), "Authorization failed.", Toast.LENGTH_SHORT).show();
           }
    });
    public float touchDownX, touchDownY, touchUpX, touchUpY;

    /**
     * Spins the cover once per minute (360 degrees over 60000 ms) at constant speed because the
     * interpolator is linear. Any earlier animator is cancelled first so two rotations never drive
     * the same view.
     */
    public static void startRotation(ModernPlayFragment app) {
        if ( app.rotationAnimator != null ) {
            app.rotationAnimator.cancel();
        }
        app.rotationAnimator = ObjectAnimator.ofFloat(app.albumImageView, "rotation", 0f, 360f);
        LinearInterpolator interpolator = new LinearInterpolator();
        app.rotationAnimator.setInterpolator(interpolator);
        app.rotationAnimator.addListener( new PlayAnimatorListener(app) );
        app.rotationAnimator.setDuration( 60000 );
        app.rotationAnimator.start();
    }

    /**
     * Observers are bound to the view lifecycle, so they stop when the view is destroyed; 0
     * selects the song observer and 1 the playing-state observer.
     */
    @Override
    public final void observeViewModel() {
        viewModel.songLiveData.observe(getViewLifecycleOwner(), new PlayFragmentObserver(this, 0));
        viewModel.playingLiveData.observe(getViewLifecycleOwner(), new PlayFragmentObserver(this, 1));
        Log.e("ClassicPlayFragment", "inited Observer");
    }

    public SwipeDirection displayState = SwipeDirection.NONE;

    /**
     * Only acts while the visualizer preference is on; capture pauses with playback and resumes
     * with it.
     */
    @Override
    public final void onPlayingChanged(Boolean playing) {
        if (!AppPreferences.isAudioVisual()) return;
        if ( playing ) {
            visualizerManager.resume();
        } else {
            visualizerManager.pause();
        }
    }

    /**
     * Handler on the main looper, so the reply arrives on the UI thread where the bars can be
     * changed. It answers the "IS_TIMING" command sent when the timer panel opens, and clears the
     * bar and label when the service reports no timer.
     */
    public final ResultReceiver timingReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        public final void onReceiveResult(int resultCode, Bundle resultData) {
            boolean isTiming = resultData.getBoolean("IS_TIMING", false);
            if ( !isTiming ) {
                timingBar.setProgress( 0 );
                timingText.setText("0m");
            }
        }
    };

    /**
     * Always builds the equalizer, or resyncs it if it was already built. Then, only when the
     * visualizer is on, it swaps in a new controller bound to the player's audio session and draws
     * a cyan 10-pixel line renderer plus a bar renderer into waveView. A failure is printed and
     * leaves the new controller unstarted.
     */
    @Override
    public final void onLyricStart() {
        initEqualizer( rootView.findViewById( R.id.equalizerLayout ) );
        if (!AppPreferences.isAudioVisual()) return;
        visualizerManager.release();
        visualizerManager = new SpectrumController();
        try {
            visualizerManager.setup( MusicService.instance.player.getAudioSessionId() );
            Paint tmpPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
            LineRenderer lineRenderer = new LineRenderer();
            lineRenderer.paint = tmpPaint;
            tmpPaint.setStrokeWidth(10f);
            tmpPaint.setColor(Color.CYAN);
            lineRenderer.useCustomPaint = true;
            visualizerManager.start(this.waveView, new Renderer[]{lineRenderer, new BarRenderer()});
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The value is speed in tenths, so 15 shows "x1.5" and 30 shows "x3.0".
     */
    @Override
    public final void onLyricSeek(int id) {
        speedBar.setProgress(id);
        speedText.setText("x" + (double)id/10);
    }

    /**
     * The value is minutes left on the sleep timer, shown as, for example, "45m".
     */
    @Override
    public final void onLyricProgress(int progress) {
        timingBar.setProgress( progress );
        timingText.setText( progress + "m" );
    }

    /**
     * Acts on the preference value the caller has already flipped. Turning on shows the wave
     * (except in full screen), tints the button, starts the visualizer, then scales the cover from
     * 1 to the gain value and rounds its corners to 15 over 500 ms. Turning off hides the wave,
     * restores the tint, stops and releases the controller, and cancels the rotation.
     */
    public final void toggleVisualizer() {
        if ( AppPreferences.isAudioVisual() ) {
            if (!fullScreenActive) waveView.setVisibility(View.VISIBLE);
            onOffButton.setImageTintList( ColorStateList.valueOf(primaryVariantColor));
            onLyricStart();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(albumImageView,
                    "scaleX",
                    1,
                    AppPreferences.getOpenSlEsGain());
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(albumImageView,
                    "scaleY",
                    1,
                    AppPreferences.getOpenSlEsGain());
            // The evaluator interpolates between the cover's current shape model and one with all
            // corners rounded at 15.
            ObjectAnimator cornerAnimation = ObjectAnimator.ofObject(
                    /* target= */ albumImageView,
                    /* propertyName= */ "shapeAppearanceModel",
                    /* typeEvaluator= */ new CornerRadiusEvaluator(this),
                    /* ...values= */ albumImageView.getShapeAppearanceModel(),
                    ShapeAppearanceModel.builder().setAllCorners( CornerFamily.ROUNDED, 15f ).build());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(cornerAnimation).with(scaleX).with(scaleY);
            animatorSet.addListener(new PlayFragmentAnimatorListener(this, 2));
            animatorSet.setDuration( 500 );
            animatorSet.start();
        } else {
            waveView.setVisibility( View.GONE );
            onOffButton.setImageTintList( ColorStateList.valueOf( onPrimaryColor ) );
            // stop the visualizer before releasing it
            SpectrumController controller = visualizerManager;
            // The stop runs under the controller's own lock so its state cannot change midway.
            // State 0 is only logged. Otherwise the render core is set to 2 and message 2 is
            // removed before it is sent, leaving a single pending copy. For source type 0 the
            // Visualizer is disabled, and the controller ends in state 3 before release.
            synchronized (controller.stateLock) {
                if (controller.state == 0) {
                    Log.e("Nier", "Can't stop work, invalid state: " + controller.state);
                } else {
                    RenderCore renderCore = controller.getRenderCore();
                    renderCore.state.set(2);
                    Handler handler = renderCore.getHandler();
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                    if (controller.sourceType == 0) {
                        Visualizer visualizer = controller.visualizer;
                        if (visualizer != null) visualizer.setEnabled(false);
                    }
                    controller.state = 3;
                }
            }
            visualizerManager.release();
            if ( rotationAnimator != null ) rotationAnimator.cancel();
        }
    }

    /**
     * Swaps a settings panel with the control area using opposite slide animations; a null panel
     * does nothing. The view being hidden has its animation started before it goes INVISIBLE, so
     * the slide-out still plays.
     */
    public final void showSettingsBar( View view, boolean show ) {
        if (view != null) {
            Animation bottomIn = AnimationUtils.loadAnimation(getContext(), R.anim.gradually_movedown_show);
            Animation bottomOut = AnimationUtils.loadAnimation(getContext(), R.anim.gradually_movedown_hide);
            if ( show ) {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(bottomIn);
                constraintLayout.startAnimation(bottomOut);
                constraintLayout.setVisibility(View.INVISIBLE);
            } else {
                constraintLayout.setVisibility(View.VISIBLE);
                constraintLayout.startAnimation(bottomIn);
                view.startAnimation(bottomOut);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads each band back from the player's equalizer. For a range of -1500..1500 millibels and a
     * level of 300, the progress is 300 - (-1500) = 1800.
     */
    public final void syncEqualizerBars() {
        for (short bandIndex = 0; bandIndex < equalizerBars.length; bandIndex++) {
            equalizerBars[bandIndex].setProgress(MusicService.instance.player.getEqualizer().getBandLevel(bandIndex)
                    - MusicService.instance.player.getEqualizer().getBandLevelRange()[0]);
        }
    }

    /**
     * Builds the effects panel once; equalizerReady stays false on failure, so the next call tries
     * the full build again.
     */
    public final void initEqualizer(LinearLayout layout) {
        if ( equalizerReady ) { // 单例
            syncEqualizerBars();
        } else {
            // For this package name the whole effects panel is replaced by the summary2 text.
            if (getActivity().getPackageName().equals("com.aspiro.tidal")) {
                rootView.findViewById(R.id.audioFxLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.summary2).setVisibility(View.VISIBLE);
            } else {
                Data.AudioFxData data;
                data = AppPreferences.getAudioFxData();
                rootView.findViewById(R.id.refreshEqualizerSeekBar).setOnClickListener( new ActionClickListener( 7, this));
                try {
                    ArrayList<String> presetNames;
                    // Every effect comes from the current player; any exception here skips to the
                    // catch and leaves the panel half built.
                    final Equalizer equalizerEffect = MusicService.instance.player.getEqualizer();
                    final PresetReverb equalizerReverb = MusicService.instance.player.getPresetReverb();
                    // Band levels and the range are in millibels, as the Equalizer API reports
                    // them.
                    short bands = equalizerEffect.getNumberOfBands();
                    short minEQLevel = equalizerEffect.getBandLevelRange()[0];
                    short maxEQLevel = equalizerEffect.getBandLevelRange()[1];
                    ArrayAdapter<String> adapter;
                    equalizerBars = new SeekBar[bands];
                    Spinner spinner = rootView.findViewById( R.id.spinner1 );
                    presetNames = new ArrayList<>();
                    // Device presets come first and "Custom" is appended last, so a stored preset
                    // of -1 maps to index size - 1.
                    for (short i = 0; i < equalizerEffect.getNumberOfPresets(); i++) {
                        presetNames.add(equalizerEffect.getPresetName(i));
                    }
                    presetNames.add("Custom");
                    Spinner spinner2 = rootView.findViewById( R.id.spinner2 );
                    ArrayList<String> presetNames2;
                    presetNames2 = new ArrayList<>();
                    // The order follows PresetReverb's preset numbers 0 to 6, so the reverb's
                    // current preset can be used directly as the spinner index.
                    presetNames2.add("None");
                    presetNames2.add("SmallRoom");
                    presetNames2.add("MediumRoom");
                    presetNames2.add("LargeRoom");
                    presetNames2.add("MediaHall");
                    presetNames2.add("LargeHall");
                    presetNames2.add("Plate");

                    // Clears earlier rows so a rebuild does not duplicate the bands.
                    layout.removeAllViews();
                    for (short bandIndex = 0; bandIndex < bands; bandIndex++) {
                        LinearLayout.LayoutParams layoutParams;
                        TextView textView1;
                        LinearLayout seekLayout = new LinearLayout(getContext());
                        seekLayout.setOrientation(LinearLayout.HORIZONTAL);
                        TextView freqTextView = new TextView(getContext());
                        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        freqTextView.setLayoutParams(layoutParams);
                        // Center frequency is in milliHertz; integer division by 1000 turns 60000
                        // into "60 Hz".
                        freqTextView.setText(equalizerEffect.getCenterFreq(bandIndex) / 1000 + " Hz");
                        freqTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        seekLayout.addView(freqTextView); // add
                        TextView tv2 = new TextView(getContext());
                        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        tv2.setLayoutParams(layoutParams);
                        // Millibels divided by 100.0 gives decibels, so 300 shows "3.0dB".
                        tv2.setText(equalizerEffect.getBandLevel(bandIndex) / 100.0 + "dB");
                        tv2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        seekLayout.addView(tv2); // add
                        final LinearLayout seekLayout2 = new LinearLayout(getContext());
                        seekLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        TextView lowerEQLevel = new TextView(getContext());
                        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                        lowerEQLevel.setLayoutParams(layoutParams2);
                        // Integer division, so -1500 millibels shows "-15 dB".
                        lowerEQLevel.setText((minEQLevel/100) + " dB");
                        TextView upperEQLevel = new TextView(getContext());
                        layoutParams2 = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                        upperEQLevel.setLayoutParams( layoutParams2 );
                        upperEQLevel.setText((maxEQLevel/100) + " dB");
                        layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                        layoutParams.weight = 1;
                        // add lowerEQLevel
                        seekLayout2.addView( lowerEQLevel );
                        SeekBar bar = new SeekBar(getContext());
                        bar.setLayoutParams(layoutParams);
                        // The bar spans the whole range, for example 3000 for -1500..1500.
                        bar.setMax(maxEQLevel - minEQLevel);
                        bar.setProgress(equalizerEffect.getBandLevel(bandIndex) - minEQLevel);
                        // Kept so syncEqualizerBars can move this bar later.
                        equalizerBars[bandIndex] = bar;
                        bar.setOnSeekBarChangeListener(new EqualizerBandListener(tv2, minEQLevel,
                                spinner, presetNames, bandIndex));
                        tv2.setOnClickListener(new EqualizerClickListener(this, bar, minEQLevel,
                                spinner, presetNames, bandIndex));
                        seekLayout2.addView(bar); // add
                        seekLayout2.addView( upperEQLevel );
                        // Each band adds its bar row, then its label row below it.
                        layout.addView(seekLayout2);
                        layout.addView(seekLayout);
                    }
                    ArrayAdapter<String> adapter2;
                    adapter = new ArrayAdapter<>(getContext(),
                            android.R.layout.simple_spinner_item, presetNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    // A stored preset of -1 means custom levels and selects the trailing "Custom"
                    // entry.
                    if (data.preset == -1) {
                        spinner.setSelection(presetNames.size() - 1);
                    } else {
                        spinner.setSelection(data.preset);
                    }
                    spinner.setOnItemSelectedListener(new ItemSelectedListener(this, presetNames));
                    adapter2 = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_item, presetNames2);
                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner2.setAdapter(adapter2);
                    spinner2.setSelection(equalizerReverb.getPreset());
                    spinner2.setOnItemSelectedListener(new EqualizerItemSelectedListener());
                    SeekBar bassBoost = (SeekBar) rootView.findViewById( R.id.bassBoostBar );
                    SeekBar loudnessEnhancer = (SeekBar) rootView.findViewById( R.id.loudnessEnhancerBar );
                    TextView bassBoostText = (TextView) rootView.findViewById( R.id.bassBoostText );
                    TextView loudnessEnhancerText = (TextView) rootView.findViewById( R.id.loudnessEnhancerText );
                    // Bass boost strength uses the API's 0 to 1000 scale; the loudness bar covers
                    // 0 to 1000 of target gain.
                    bassBoost.setMax(1000);
                    bassBoost.setMin(0);
                    loudnessEnhancer.setMax(1000);
                    loudnessEnhancer.setMin(0);
                    bassBoost.setOnSeekBarChangeListener( new ProgressSeekListener(bassBoostText, 0) );
                    loudnessEnhancer.setOnSeekBarChangeListener( new ProgressSeekListener(loudnessEnhancerText, 1) );
                    bassBoost.setProgress( MusicService.instance.player.getBassBoost().getRoundedStrength() );
                    loudnessEnhancer.setProgress( (int) MusicService.instance.player.getLoudnessEnhancer().getTargetGain() );

                    // Reached only when every step above succeeded.
                    equalizerReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The backend string starts with "opensles" when "useOpenslEs" is true (the
                    // default), and that case hides the effects panel in favour of summary2.
                    String backend = AppPreferences.prefs.getBoolean("useOpenslEs", true) ? "opensles,audiotrack" : "audiotrack,opensles";
                    if ( backend.startsWith( "open" ) ) {
                        rootView.findViewById(R.id.audioFxLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.summary2).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * The "back" buttons hide their panel and the icons show it. Every panel uses the same swap
     * with the control area.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_speed:
                showSettingsBar(rootView.findViewById(R.id.speedSettingsBar), false);
                break;
            case R.id.back_lyric:
                showSettingsBar(rootView.findViewById(R.id.lyricSettingsBar), false);
                break;
            case R.id.back_fx:
                showSettingsBar(rootView.findViewById(R.id.fxSettingsBar), false);
                break;
            case R.id.back_timer:
                showSettingsBar(rootView.findViewById(R.id.timerSettingsBar), false);
                break;
            case R.id.speedIcon:
                 showSettingsBar(rootView.findViewById(R.id.speedSettingsBar), true);
                 break;
            case R.id.settingsIcon:
                showSettingsBar(rootView.findViewById(R.id.lyricSettingsBar), true);
                break;
            case R.id.audioFx:
                showSettingsBar(rootView.findViewById(R.id.fxSettingsBar), true);
                break;
            case R.id.timerIcon:
                showSettingsBar(rootView.findViewById(R.id.timerSettingsBar), true);
                // Asks the service whether a sleep timer runs; the answer goes to timingReceiver.
                viewModel.musicController.mediaController.sendCommand("IS_TIMING", null, timingReceiver);
                break;
            case R.id.audioVisual:
                // 若无设置权限，但已开启，降级处理
                // 若有设置权限未开启，直接开启效果
                if ( PermissionUtils.hasPermission(getContext(), "android.permission.RECORD_AUDIO" )
                ||AppPreferences.isAudioVisual() ) {
                    // Disabled so repeated taps cannot start overlapping toggles; onPause and
                    // onDestroyView enable it again.
                    onOffButton.setEnabled( false );
                    // Turning off leaves full screen before stopping the visualizer. Turning on
                    // flips the preference, starts the visualizer and only then leaves full
                    // screen.
                    if ( AppPreferences.isAudioVisual( ) ) {
                        if (fullScreenActive) setFullScreen(false);
                        AppPreferences.prefsEditor
                                .putBoolean( "audioVisual", !AppPreferences.isAudioVisual())
                                .apply();
                        toggleVisualizer();
                    } else {
                        AppPreferences.prefsEditor
                                .putBoolean( "audioVisual", !AppPreferences.isAudioVisual())
                                .apply();
                        toggleVisualizer();
                        if (fullScreenActive) setFullScreen(false);
                    }
                } else {
                    PermissionUtils.requestPermission(getContext(), "android.permission.RECORD_AUDIO", permissionLauncher);
                }
                break;
            case R.id.fullScreenIcon:
                setFullScreen(!fullScreenActive);
                break;
            case R.id.albumImageView:
                // Tapping the cover switches full screen only in portrait.
                if ( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) {
                    setFullScreen(!fullScreenActive);
                }
                break;
            case R.id.songTypeTag:
                if (currentSong != null) songTypeTag.setImageResource(MediaFileUtils.getPathIcon(currentSong.getSongPath()));
                break;
            case R.id.showTranslate:
                AppPreferences.prefsEditor.putBoolean("lyricTranslatePolicy", !AppPreferences.isLyricTranslateEnabled() ).apply();
                updateTranslateTint();
                break;
            case R.id.playThisLine:
            case R.id.thisLineTime:
                // Plays first if paused, then seeks to the start of the selected lyric line;
                // playback state can be null, hence the check. Auto-scroll resumes and the skip-to
                // bar hides.
                if (viewModel.musicController.mediaController.getPlaybackState() != null) {
                    if (viewModel.musicController.mediaController.getPlaybackState().getState() == PlaybackState.STATE_PAUSED)
                        viewModel.musicController.mediaController.getTransportControls().play();
                }
                viewModel.musicController.mediaController.getTransportControls().seekTo(currentLyric.startMillionTime);
                autoScroll = true;
                rootView.findViewById(R.id.lyricSkipToLayout).setVisibility(View.INVISIBLE);
                stopScrollThread();
                break;
            case R.id.btnMore:
                showMoreMenu();
                break;
        }
    }

    /**
     * The visualizer is paused before release, and the threads are interrupted only while running.
     * The two buttons are enabled again so a new view does not start locked.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        visualizerManager.pause();
        visualizerManager.release();
        if ( renderThread != null && renderThread.running )
        renderThread.interrupt();
        onOffButton.setEnabled( true );
        if ( updateThread != null && updateThread.running ) {
            updateThread.interrupt();
        }
        fullScreenIcon.setEnabled( true );
    }

    /**
     * Copying the title returns false, so the long click is not consumed; saving the cover returns
     * true.
     */
    @Override
    public final boolean onLongClick(View v) {
        switch ( v.getId() ) {
            case R.id.home_song_title:
                AuthHelper.copyText( getContext(), (String) songTitleView.getText());
                return false;
            case R.id.placeholder2:
                saveAlbumCover();
                return true;
        }
        return false;
    }

    /**
     * With the visualizer on, the wave is hidden and capture and rotation paused. Threads are
     * stopped and locked buttons enabled before the superclass pause.
     */
    @Override
    public final void onPause() {
        if ( AppPreferences.isAudioVisual() ) {
            waveView.setVisibility(View.GONE);
            visualizerManager.pause();
            rotationAnimator.pause();
        }
        if ( renderThread != null && renderThread.running )
        renderThread.interrupt();
        onOffButton.setEnabled( true );
        if ( updateThread != null && updateThread.running ) {
            updateThread.interrupt();
        }
        fullScreenIcon.setEnabled( true );
        super.onPause();
    }

    /**
     * The wave is shown whenever not in full screen. With the visualizer on and playback playing,
     * capture and rotation resume and the controller is rebuilt. Any exception, such as a null
     * playback state, is ignored.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateTranslateTint();
        if ( !fullScreenActive ) waveView.setVisibility( View.VISIBLE );
        try {
            if ( AppPreferences.isAudioVisual() && viewModel.musicController.mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING ) {
                    visualizerManager.resume();
                    rotationAnimator.resume();
                    onLyricStart();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Order matters here: the theme colors, waveView, onOffButton, albumImageView and
     * translateButton are all assigned before updateTranslateTint and toggleVisualizer use them.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home3, container, false);
        // ViewModel，和Activity共用
        viewModel = new ViewModelProvider(MainActivity.instance).get(MyViewModel.class);

        // 颜色资源
        TypedValue typedValue = new TypedValue();
        // One TypedValue is reused; each color is copied out right after its lookup, before the
        // next lookup overwrites it.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        // get color
        primaryVariantColor = typedValue.data;
        getContext().getTheme().resolveAttribute(R.attr.colorOnPrimary, typedValue, true);
        onPrimaryColor = typedValue.data;
        constraintLayout = rootView.findViewById(R.id.constraintLayout);
        lyricView = rootView.findViewById(R.id.coverSpace);
        contentView = rootView.findViewById(R.id.contentLayout);
        // Visible in landscape or outside multi-window mode; hidden only in portrait multi-window.
        constraintLayout.setVisibility( ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || !getActivity().isInMultiWindowMode() ) ? View.VISIBLE : View.GONE );
        initEqualizer(rootView.findViewById(R.id.equalizerLayout));
        rootView.findViewById( R.id.settingsIcon ).setOnClickListener( this );
        rootView.findViewById(R.id.audioVisual).setOnClickListener(this);
        rootView.findViewById(R.id.audioFx).setOnClickListener(this);
        rootView.findViewById( R.id.timerIcon ).setOnClickListener( this );
        rootView.findViewById( R.id.speedIcon ).setOnClickListener( this );
        rootView.findViewById( R.id.back_fx ).setOnClickListener( this );
        rootView.findViewById( R.id.back_lyric ).setOnClickListener(this);
        rootView.findViewById( R.id.back_timer ).setOnClickListener(this);
        rootView.findViewById( R.id.back_speed ).setOnClickListener( this );
        timingBar = rootView.findViewById( R.id.timingBar );
        timingText = rootView.findViewById(R.id.timingText);
        speedBar = rootView.findViewById( R.id.speedBar );
        speedText = rootView.findViewById(R.id.speedText);
        // The timer runs from 0 to 120 minutes and starts from the stored "timing" value.
        timingBar.setMax(120);
        int timingVal = AppPreferences.prefs.getInt( "timing", DEFAULT_TIMING );
        timingBar.setProgress( timingVal );
        timingText.setText( timingVal + "m");
        timingBar.setOnSeekBarChangeListener( new TimingSeekBarListener( this ) );
        // Speed runs in tenths, from 1 to 30, so x0.1 to x3.0.
        speedBar.setMax(30);
        speedBar.setMin(1);
        speedBar.setProgress(AppPreferences.getPlaySpeed());
        speedText.setText("x"+(double)(AppPreferences.getPlaySpeed())/10);
        speedBar.setOnSeekBarChangeListener( new PlaySpeedSeekListener( this ) );
        fullScreenIcon = rootView.findViewById(R.id.fullScreenIcon);
        placeholderImage = rootView.findViewById(R.id.placeholder2);
        fullScreenIcon.setOnClickListener(this);
        waveView = rootView.findViewById( R.id.sv_wave );
        // The surface is drawn above the window with a translucent format, so the wave overlays
        // the cover with a see-through background.
        waveView.setZOrderOnTop( true );
        waveView.getHolder().setFormat( PixelFormat.TRANSLUCENT );
        rootView.findViewById(R.id.color_red).setOnClickListener( colorClickListener );
        rootView.findViewById(R.id.color_blue).setOnClickListener( colorClickListener );
        rootView.findViewById(R.id.color_green).setOnClickListener( colorClickListener );
        rootView.findViewById(R.id.color_yellow).setOnClickListener( colorClickListener );
        rootView.findViewById(R.id.color_purple).setOnClickListener( colorClickListener );
        rootView.findViewById( R.id.largerText ).setOnClickListener( colorClickListener );
        rootView.findViewById( R.id.smallerText ).setOnClickListener( colorClickListener );
        selectColor( AppPreferences.prefs.getInt("lyricColorId", 1 ) );
        translateButton = rootView.findViewById(R.id.showTranslate);
        onOffButton = rootView.findViewById( R.id.audioVisual );

        songTitleView = rootView.findViewById(R.id.home_song_title);
        songArtistView = rootView.findViewById(R.id.home_song_artist);
        songInfoView = rootView.findViewById(R.id.home_song_info);
        songTypeTag = rootView.findViewById(R.id.songTypeTag);
        albumImageView = rootView.findViewById(R.id.albumImageView);
        songLyricLayout = rootView.findViewById(R.id.songLyricLayout);
        settingsIcon = rootView.findViewById(R.id.settingsIcon);
        updateTranslateTint();
        // If the visualizer was left on, it starts right away with the button locked, as a tap
        // would.
        if ( AppPreferences.isAudioVisual() ) {
            onOffButton.setEnabled( false );
            toggleVisualizer();
        }
        translateButton.setOnClickListener(this);
        songTypeTag.setOnClickListener(this);
        onOffButton.setOnClickListener(this);
        songTitleView.setOnLongClickListener(this);
        settingsIcon.setOnClickListener(this);
        lyricList = rootView.findViewById(R.id.lyricList);
        moreButton = rootView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);
        rootView.findViewById( R.id.playThisLine ).setOnClickListener( this );
        placeholderImage.setOnClickListener(this);
        placeholderImage.setOnLongClickListener(this);
        placeholderImage.setOnTouchListener(new PlayerSwipeTouchListener(this));
        lyricList = rootView.findViewById(R.id.lyricList);
        // Touch, scroll and item-click listeners drive the lyric scrolling and seeking.
        lyricList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        lyricList.setOnTouchListener( new PlayTouchListener( this, 1 ) );
        lyricList.setOnScrollListener( new ModernLyricScrollListener(this) );
        lyricList.setOnItemClickListener( new ItemClickListener(3, this) );
        // Observers are registered last, once the view fields are assigned.
        observeViewModel();
        return rootView;
    }

    // A new song: its lyric list, and the equalizer and visualizer on the player's session.
    public final void refreshPlayerView() {
        initLyricList();
        onLyricStart();
    }

    // Swiping down leaves the player for the song lists.
    public final void closePlayer() {
        MainActivity.instance.switchPage(1);
    }

    /**
     * Highlighted tint when translations are on, plain tint when off.
     */
    public final void updateTranslateTint() {
        if ( AppPreferences.isLyricTranslateEnabled() ) {
            translateButton.setImageTintList( ColorStateList.valueOf(primaryVariantColor));
        } else {
            translateButton.setImageTintList( ColorStateList.valueOf(onPrimaryColor));
        }
    }

    public final void saveAlbumCover() {
        // Below Android Q, saving needs WRITE_EXTERNAL_STORAGE, and a message is shown instead
        // when it is missing. Nothing happens without a cover bitmap.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            if ( !PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                DialogUtils.showMessage(getContext(), getString(R.string.manageExternalStorage));
            } else if (viewModel.albumBitmap != null) {
                DialogUtils.showSaveImageDialog(getContext(), viewModel.albumBitmap, getString(R.string.saveImage), getString(R.string.saveAlbumCover));
            }
        } else if (viewModel.albumBitmap != null) {
            DialogUtils.showSaveImageDialog(getContext(), viewModel.albumBitmap, getString(R.string.saveImage), getString(R.string.saveAlbumCover));
        }
    }

    /**
     * Locks the icon until onPause or onDestroyView enables it again. fullScreenActive is set at
     * once, before the 500 ms animation ends.
     */
    public final void setFullScreen(boolean enable) {
        fullScreenIcon.setEnabled(false); // 锁定！
        // Hidden only when in multi-window mode and leaving full screen.
        constraintLayout.setVisibility( (getActivity().isInMultiWindowMode() && !enable ) ? View.GONE : View.VISIBLE );
        // Leaving full screen closes all four settings panels. The cover grows from 0 to the gain
        // value (visualizer on) or to 1, and drops from half the placeholder height. With an
        // 800-pixel placeholder, the cover moves from -400 to 0 while the lyrics move from 0 to
        // 400.
        if (!enable) {
            rootView.findViewById( R.id.lyricSettingsBar ).setVisibility(View.GONE);
            rootView.findViewById( R.id.timerSettingsBar ).setVisibility(View.GONE);
            rootView.findViewById( R.id.speedSettingsBar ).setVisibility(View.GONE);
            rootView.findViewById( R.id.fxSettingsBar ).setVisibility(View.GONE);
            fullScreenIcon.setImageDrawable(requireContext().getDrawable(R.drawable.round_fullscreen_24));
            fullScreenIcon.setImageTintList(ColorStateList.valueOf(onPrimaryColor));
            // 渐变动画显示
            // albumImageView
            albumImageView.setVisibility(View.VISIBLE);
            ObjectAnimator scaleX0 = ObjectAnimator.ofFloat(
                    albumImageView,
                    "scaleX",
                    0, AppPreferences.isAudioVisual() ? AppPreferences.getOpenSlEsGain() : 1);
            ObjectAnimator scaleY0 = ObjectAnimator.ofFloat(
                    albumImageView,
                    "scaleY",
                    0, AppPreferences.isAudioVisual() ? AppPreferences.getOpenSlEsGain() : 1);
            ObjectAnimator translationY0 = ObjectAnimator.ofFloat(
                    albumImageView,
                    "translationY",
                    - placeholderImage.getHeight() / 2f, 0);
            ObjectAnimator translationYS2 = ObjectAnimator.ofFloat(
                    songLyricLayout,
                    "translationY",
                    0, placeholderImage.getHeight() / 2f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX0).with(scaleY0).with(translationY0).with(translationYS2);
            animatorSet.setDuration( 500 );
            animatorSet.addListener( new PlayFragmentAnimatorListener(this, 0) );
            animatorSet.start();
        } else {
            fullScreenIcon.setImageDrawable(requireContext().getDrawable(R.drawable.round_fullscreen_exit_24));
            fullScreenIcon.setImageTintList(ColorStateList.valueOf(primaryVariantColor));
            // 渐变动画隐藏
            visualizerManager.pause();
            waveView.setVisibility(View.GONE);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    albumImageView,
                    "scaleX",
                    albumImageView.getScaleX(), 0);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    albumImageView,
                    "scaleY",
                    albumImageView.getScaleY(), 0);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(
                    albumImageView,
                    "translationY",
                    0, - placeholderImage.getHeight() / 2f);
            ObjectAnimator translationYS = ObjectAnimator.ofFloat(
                    songLyricLayout,
                    "translationY",
                    0, - placeholderImage.getHeight() * 0.5f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY).with(translationY).with(translationYS);
            animatorSet.setDuration( 500 );
            animatorSet.addListener( new PlayFragmentAnimatorListener(this, 1) );
            animatorSet.start();
        }
        fullScreenActive = enable;
    }

}
