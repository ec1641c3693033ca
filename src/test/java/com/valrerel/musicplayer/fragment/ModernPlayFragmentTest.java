/*
 * Reuses ClassicPlayFragmentTest's setup and helpers through an instance of it, with
 * isNewAppearance set so that the main screen's play fragment is a ModernPlayFragment. The
 * FiveBandEqualizer shadow takes the place of the device equalizer, so the page has bands and
 * presets to show. The tests pick a preset, drag the speed and timer sliders, swipe the cover,
 * toggle lyric translation and full screen, and long-press a cover written into the MP3's tag.
 * Each checks what reaches MusicService's player, the preferences and the page's views.
 */
package com.valrerel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.brownmusic.mpvl.SessionBridge;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.StandardArtwork;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The modern play page (isNewAppearance) with a song playing: its equalizer, built on the player's
 * effects, and its speed slider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SessionBridge.Session.class, SessionBridge.Controller.class,
        SessionBridge.Controls.class, ModernPlayFragmentTest.FiveBandEqualizer.class})
public class ModernPlayFragmentTest {
    /** The main screen with a song playing, opened as the classic page's test opens it. */
    private final ClassicPlayFragmentTest screen = new ClassicPlayFragmentTest();

    /**
     * A device equalizer with five bands and two presets ("Normal" flat, "Rock" +5 dB); Robolectric's
     * own has no presets and cannot read a band level that was not set.
     */
    @Implements(Equalizer.class)
    public static class FiveBandEqualizer extends ShadowAudioEffect {
        /**
         * Levels per band in millibels, all 0 until set or until a preset fills them; getBandLevel
         * reads them back.
         */
        short[] levels = new short[5];
        /**
         * The last index passed to usePreset, 0 until then.
         */
        short preset;

        /**
         * The empty constructor lets the equalizer be built without a real audio session.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
        }

        @Implementation
        protected short getNumberOfBands() {
            return 5;
        }

        @Implementation
        protected short[] getBandLevelRange() {
            return new short[]{-1500, 1500};
        }

        @Implementation
        protected int getCenterFreq(short band) {
            // Centre frequencies in milliHertz, four times higher at each band: 60000, 240000,
            // 960000, 3840000 and 15360000.
            return 60000 << (2 * band);
        }

        @Implementation
        protected short getBandLevel(short band) {
            return levels[band];
        }

        @Implementation
        protected void setBandLevel(short band, short level) {
            levels[band] = level;
        }

        @Implementation
        protected short getNumberOfPresets() {
            return 2;
        }

        @Implementation
        protected String getPresetName(short index) {
            return index == 0 ? "Normal" : "Rock";
        }

        @Implementation
        protected void usePreset(short index) {
            preset = index;
            // Index 0 sets every band to 0; any other index fills all five with 500.
            java.util.Arrays.fill(levels, (short) (index == 0 ? 0 : 500));
        }
    }

    @Before
    public void setUp() {
        screen.setUp();
        // Written after the classic setUp has initialised the preferences and before openAndPlay
        // builds the activity, whose play fragment the tests cast to ModernPlayFragment.
        AppPreferences.prefsEditor.putBoolean("isNewAppearance", true).commit();
    }

    @After
    public void tearDown() {
        screen.tearDown();
    }

    @Test
    public void anEqualizerPresetReachesThePlayerAndIsSaved() throws IOException {
        screen.openAndPlay(ClassicPlayFragmentTest.song("Song", 8, null));
        ModernPlayFragment page = (ModernPlayFragment) screen.controller.get().getPlayFragment();
        assertTrue(page.equalizerReady);
        Spinner presets = page.rootView.findViewById(R.id.spinner1);
        // The two presets plus a Custom entry at the end make three items.
        assertEquals(3, presets.getCount());
        assertEquals("Custom", presets.getItemAtPosition(2));

        // Selects Rock; the layout pass and the idle let the selection be delivered to the page
        // before the checks.
        presets.setSelection(1);
        screen.layout();
        ClassicPlayFragmentTest.idle(100);
        // Shadow.extract reaches this fake behind the player's Equalizer object.
        FiveBandEqualizer equalizer = org.robolectric.shadow.api.Shadow.extract(MusicService.instance.player.getEqualizer());
        assertEquals(1, equalizer.preset);
        assertEquals(1, AppPreferences.getAudioFxData().preset);
        // Bars count up from the bottom of the range: a level of 500 on -1500..1500 is progress
        // 500 + 1500 = 2000.
        assertEquals(500 + 1500, page.equalizerBars[0].getProgress());
    }

    /** A drag along the slider to a quarter of its width from its right end. */
    private static void drag(SeekBar bar) {
        // Every touch runs along the bar's vertical middle, moving from half to three quarters of
        // its width.
        float y = bar.getHeight() / 2f;
        ClassicPlayFragmentTest.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        ClassicPlayFragmentTest.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4f, y);
        ClassicPlayFragmentTest.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4f, y);
    }

    @Test
    public void theSpeedAndTimerSlidersReachThePlayer() throws IOException {
        screen.openAndPlay(ClassicPlayFragmentTest.song("Song", 8, null));
        ModernPlayFragment page = (ModernPlayFragment) screen.controller.get().getPlayFragment();
        page.rootView.findViewById(R.id.speedIcon).performClick();
        screen.layout();
        drag(page.speedBar);
        // Speed progress is in tenths: progress 15 reaches the player as 1.5f and the label as
        // "x1.5"; above 10 means faster than normal, since the drag went right.
        int speed = page.speedBar.getProgress();
        assertTrue(String.valueOf(speed), speed > 10);
        assertEquals(speed, AppPreferences.getPlaySpeed());
        assertEquals(speed / 10f, MusicService.instance.player.playbackSpeed, 0.001f);
        // The session's playback state takes on the new speed only after a short idle, so it is
        // checked after the player field.
        ClassicPlayFragmentTest.idle(300);
        assertEquals(speed / 10f, screen.controller.get().viewModel.musicController.mediaController.getPlaybackState().getPlaybackSpeed(), 0.001f);
        assertEquals("x" + speed / 10.0, page.speedText.getText().toString());

        page.rootView.findViewById(R.id.timerIcon).performClick();
        screen.layout();
        drag(page.timingBar);
        // Timer progress is saved as minutes under "timing" and starts the session callback's
        // sleepTimer thread, which the test interrupts at the end.
        int minutes = page.timingBar.getProgress();
        assertTrue(minutes > 0);
        assertEquals(minutes, AppPreferences.prefs.getInt("timing", 0));
        assertTrue(MusicService.instance.mediaSessionCallback.sleepTimer.isAlive());
        MusicService.instance.mediaSessionCallback.sleepTimer.interrupt();
    }

    private static void swipe(View view, float dx, float dy) {
        // Down at (100, 100), one move by dx and dy, up there, then 100 ms of idling for the
        // result to show.
        ClassicPlayFragmentTest.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        ClassicPlayFragmentTest.touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        ClassicPlayFragmentTest.touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        ClassicPlayFragmentTest.idle(100);
    }

    @Test
    public void swipesOnTheCoverSkipTurnFullScreenAndClose() throws IOException {
        screen.openAndPlay(ClassicPlayFragmentTest.song("First", 8, null), ClassicPlayFragmentTest.song("Second", 8, null));
        ModernPlayFragment page = (ModernPlayFragment) screen.controller.get().getPlayFragment();
        assertTrue(page.songTitleView.getText().toString().startsWith("First - "));
        // A left swipe of 50 px moves to the second song and a right swipe back to the first; an
        // upward swipe turns full screen on, and a downward one leaves the view pager on item 1.
        swipe(page.placeholderImage, -50, 0);
        assertTrue(page.songTitleView.getText().toString().startsWith("Second - "));
        swipe(page.placeholderImage, 50, 0);
        assertTrue(page.songTitleView.getText().toString().startsWith("First - "));

        swipe(page.placeholderImage, 0, -50);
        assertTrue(page.fullScreenActive);
        swipe(page.placeholderImage, 0, 50);
        assertEquals(1, screen.controller.get().viewPager.getCurrentItem());
    }

    @Test
    public void theLyricSettingsToggleTheTranslationAndTheIconTurnsFullScreen() throws IOException {
        // Both lines share one time, and with translation on the row shows them on two lines,
        // "first" above the second.
        screen.openAndPlay(ClassicPlayFragmentTest.song("Lyric", 8, "[00:00.50]first\n[00:00.50]第一\n"));
        ModernPlayFragment page = (ModernPlayFragment) screen.controller.get().getPlayFragment();
        View settings = page.rootView.findViewById(R.id.lyricSettingsBar);
        page.rootView.findViewById(R.id.settingsIcon).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.INVISIBLE, page.constraintLayout.getVisibility());
        assertEquals("first\n第一", lyricLine(page));

        page.rootView.findViewById(R.id.showTranslate).performClick();
        assertFalse(AppPreferences.isLyricTranslateEnabled());
        assertEquals("first", lyricLine(page));
        // With translation off, the translate button is tinted with onPrimaryColor.
        assertEquals(page.onPrimaryColor, page.translateButton.getImageTintList().getDefaultColor());
        page.rootView.findViewById(R.id.back_lyric).performClick();
        assertEquals(View.INVISIBLE, settings.getVisibility());
        assertEquals(View.VISIBLE, page.constraintLayout.getVisibility());

        ShadowChoreographer.setPaused(false); // the full-screen animation runs on frames
        page.fullScreenIcon.performClick();
        // The icon stays disabled while the animation runs and is enabled again within the 700 ms
        // idle.
        assertFalse(page.fullScreenIcon.isEnabled());
        ClassicPlayFragmentTest.idle(700);
        assertTrue(page.fullScreenActive && page.fullScreenIcon.isEnabled());
        assertEquals(View.GONE, page.albumImageView.getVisibility());
        // The settings bar is opened while in full screen; leaving full screen then hides it with
        // GONE.
        page.rootView.findViewById(R.id.settingsIcon).performClick();
        page.fullScreenIcon.performClick();
        ClassicPlayFragmentTest.idle(700);
        assertFalse(page.fullScreenActive);
        assertEquals(View.VISIBLE, page.albumImageView.getVisibility());
        assertEquals(View.GONE, settings.getVisibility());
    }

    private static String lyricLine(ModernPlayFragment page) {
        // Builds the first row straight from the adapter, with no layout pass.
        View row = page.lyricAdapter.getView(0, null, page.lyricList);
        return ((TextView) row.findViewById(R.id.item_lyric_text)).getText().toString();
    }

    @Test
    public void aLongPressOnTheCoverOffersToSaveIt() throws Exception {
        File song = new File(ClassicPlayFragmentTest.song("Cover", 8, null));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is written into the MP3's tag with jaudiotagger, so the song has a cover to
        // long-press.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AudioFile audio = AudioFileIO.read(song);
        StandardArtwork art = new StandardArtwork();
        art.setBinaryData(png.toByteArray());
        art.setMimeType("image/png");
        audio.getTagOrCreateAndSetDefault().setField(art);
        audio.commit();
        screen.openAndPlay(song.getPath());
        ModernPlayFragment page = (ModernPlayFragment) screen.controller.get().getPlayFragment();

        // performLongClick returns true only when a long-click listener took the press; the dialog
        // it opens offers to save the cover.
        assertTrue(page.placeholderImage.performLongClick());
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.saveAlbumCover), ((TextView) save.findViewById(android.R.id.message)).getText().toString());
        assertEquals(page.getString(R.string.saveImage), ((TextView) save.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
