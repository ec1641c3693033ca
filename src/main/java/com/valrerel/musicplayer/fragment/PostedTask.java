package com.valrerel.musicplayer.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.valrerel.brownmusic.mpvl.R;

import app.listeners.BackgroundTimerThread;
import app.listeners.ControllerConnectAction;

import com.valrerel.musicplayer.utils.AppUpdater;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's posted tasks, one kind each.
 * 2, 4: About and Settings pages keep their content below the transparent status bar.
 * 3: ControllerConnectAction, once MainActivity is open: disconnect and close OpenFileActivity.
 * 6, 7, 8: after the classic page's full-screen change, the current lyric line back to the middle.
 * 9, 10: after the modern page's full-screen change, the same, and the full-screen icon enabled.
 * 11: the modern page's visualizer switch enabled again once its animation has settled.
 * 12: after the admin-mode switch is saved, start the app again so the song lists reload.
 * 13: the song-list page, back from global search, shows the add and sort bars again.
 * 14: AppUpdater's download: the update into AppUpdater.apkFile, told to its handler
 *     (OwnerHandler case 7).
 * 15: after a logout, start the app again so every page reloads logged out.
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public final Object owner;

    public PostedTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            case 4:
                // The owner must be an Activity. Its content view is given a top margin equal to
                // the status bar height.
                BarUtils.addMarginTopEqualStatusBarHeight(((Activity) owner).findViewById(android.R.id.content));
                break;
            case 3: {
                ControllerConnectAction action = (ControllerConnectAction) owner;
                // The owner must be the ControllerConnectAction. It is stopped first, and then the
                // activity it holds is finished.
                action.stop();
                action.activity.finish();
                break;
            }
            case 6:
                centreLyric(((ClassicLyricWidthAnimEnd) owner).fragment);
                break;
            case 7:
                centreLyric(((ClassicLyricHeightAnimEnd) owner).fragment);
                break;
            case 8:
                centreLyric(((DelayedMessageThread) owner).fragment);
                break;
            case 9:
            case 10: {
                ModernPlayFragment fragment = ((PlayFragmentAnimatorListener) owner).fragment;
                fragment.fullScreenIcon.setEnabled(true);
                centreLyric(fragment);
                break;
            }
            case 11:
                ((ModernPlayFragment) ((BackgroundTimerThread) owner).target).onOffButton.setEnabled(true);
                break;
            case 13: {
                // The owner is the SongListFragment; its bars are looked up by the ids it binds
                // (none when its view is gone by now).
                View view = ((Fragment) owner).getView();
                if (view == null) break;
                view.findViewById(R.id.ll_addBar).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_editBar).setVisibility(View.GONE);
                view.findViewById(R.id.ll_search).setVisibility(View.GONE);
                view.findViewById(R.id.ll_sort).setVisibility(View.VISIBLE);
                ((EditText) view.findViewById(R.id.searchEditText)).setText("");
                break;
            }
            case 14:
                download((AppUpdater) owner);
                break;
            case 12:
            case 15:
                AppUtils.relaunchApp();
                break;
        }
    }

    // The highlighted line one and a half line heights above the middle of the list, which puts
    // the line after the blank header row, the lyric itself, in the middle (as initLyricList does).
    public static void centreLyric(ClassicPlayFragment fragment) {
        // With no adapter, no lyric list has been built yet, so there is nothing to centre.
        if (fragment.lyricAdapter == null) return;
        // Example: with a list height of 1000 px and a highlight height of 60 px, the line sits
        // 500 - 90 = 410 px from the top.
        fragment.lyricList.setSelectionFromTop(fragment.lyricAdapter.highlightPosition,
                fragment.lyricList.getHeight() / 2 - fragment.lyricAdapter.highlightHeight * 3 / 2);
    }

    // what 1: progress (progressStatus, downloadedSize of totalFileSize), 2: done, 3: failed (obj:
    // the error). A cancelled download stops and leaves no file.
    public static void download(AppUpdater updater) {
        // execute() blocks, and Android refuses network calls on the main thread, so this must be
        // called from a background thread.
        Request request = new Request.Builder().url(updater.url).get().build();
        // Try-with-resources closes the response, and with it the body, on every path, including
        // the early cancel return.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status is reported as a failure (message 3), in the same way as an I/O
                // error.
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and the progress code below
            // handles that case.
            updater.totalFileSize = (int) body.contentLength();
            updater.downloadedSize = 0;
            // FileOutputStream replaces any earlier file at apkFile.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(AppUpdater.apkFile)) {
                byte[] buffer = new byte[8192];
                int n;
                // The cancel flag is checked before each read, so a cancel takes effect within one
                // 8 KB buffer.
                while (!updater.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    updater.downloadedSize += n;
                    // The value is a percentage, computed in long arithmetic so that
                    // downloadedSize * 100 cannot overflow an int. For example, 2,500,000 of
                    // 10,000,000 bytes gives 25.
                    int progress = updater.totalFileSize > 0 ? (int) (100L * updater.downloadedSize / updater.totalFileSize) : 0;
                    // Normally a message goes out only when the percentage changes, so at most
                    // about 101 times. With an unknown size, every chunk reports 0.
                    if (progress != updater.progressStatus || updater.totalFileSize <= 0) {
                        updater.progressStatus = progress;
                        updater.handler.sendEmptyMessage(1);
                    }
                }
            }
            if (updater.cancelled) {
                // The partial file is deleted, and neither a done nor a failed message is sent.
                AppUpdater.apkFile.delete();
                return;
            }
            updater.handler.sendEmptyMessage(2);
        } catch (IOException e) {
            updater.handler.obtainMessage(3, e.toString()).sendToTarget();
        }
    }
}
