package com.valrerel.musicplayer.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ConvertUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerel.brownmusic.mpvl.R;

import app.listeners.PlaybackProgressTicker;
import app.playback.LyricResultHandler;
import app.playback.MpvPlayerAdapter;

import com.google.gson.Gson;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;
import com.valrerel.musicplayer.models.BiliApi;
import com.valrerel.musicplayer.services.MusicService;

/**
 * The app's handlers, one kind each, acting for their owner.
 * 10: the player info of a Bilibili video (bApiSubtitle) asked for by SubtitleLookupHandler: the
 *     first subtitle is fetched with the same headers and saved as the video's lyric.
 * 2: the splash countdown (what 1 = seconds left in arg1, what 0 = go on to the main screen).
 * 4: MpvPlayerAdapter's load timeout (what 200 from BackgroundTimerThread).
 * 3: the play page's lyric tick (PlaybackProgressTicker): highlights the line playing now, keeps it
 *    in the middle while the list follows playback, and passes the playback speed (in tenths) and
 *    the sleep-timer minutes to the page's hooks when they change.
 * 7: AppUpdater's download dialog (PostedTask case 14): what 1 progress, 2 done (the version is
 *    kept as lastDownloadVersionCode and the apk goes to the installer), 3 failed (obj: the error).
 * 9: the own server's reply to cancelling the shares of a server list (SongShareOption): a toast
 *    with the result, and the server's msg when it refused.
 */
public final class OwnerHandler extends Handler {
    /**
     * The owner's type is fixed by kind, and handleMessage casts to it, so an owner that does not
     * match its kind throws ClassCastException.
     */
    public final Object owner;
    public final int kind;

    public OwnerHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 10: {
                SubtitleLookupHandler lookup = (SubtitleLookupHandler) owner;
                BiliApi.SubtitleUrl.Root reply = null;
                try {
                    // Only a 200 body is parsed. A body that is not valid JSON counts as no reply.
                    reply = msg.arg1 == 200 ? new Gson().fromJson((String) msg.obj, BiliApi.SubtitleUrl.Root.class) : null;
                } catch (RuntimeException ignored) {
                }
                if (reply == null || reply.code != 0 || reply.data == null || reply.data.subtitle == null
                        || reply.data.subtitle.subtitles == null || reply.data.subtitle.subtitles.isEmpty()) {
                    // A 200 reply without subtitles shows "no subtitle". Any other status shows
                    // its code.
                    lookup.listener.showError(msg.arg1 == 200 ? "暂无字幕" : "获取字幕失败(" + msg.arg1 + ")", LyricState.ERROR);
                    break;
                }
                String url = reply.data.subtitle.subtitles.get(0).subtitle_url;
                // A protocol-relative URL gets "https:" put in front.
                if (url.startsWith("//")) {
                    url = "https:" + url;
                }
                NetworkUtils.getAsync(url, lookup.headers, new LyricResultHandler(lookup.listener, Looper.getMainLooper(),
                        Platform.BILIBILI, MusicService.cacheKeyResolver.a(lookup.bvid)));
                break;
            }
            case 2: {
                SplashActivity activity = (SplashActivity) owner;
                if (msg.what == 1) {
                    activity.counterText.setText("跳过 " + msg.arg1);
                } else if (msg.what == 0) {
                    // In preview the splash only closes, without opening the main screen.
                    if (!activity.preview) {
                        activity.startActivity(new Intent(activity, MainActivity.class));
                    }
                    activity.finish();
                }
                break;
            }
            case 4: {
                MpvPlayerAdapter adapter = (MpvPlayerAdapter) owner;
                // Still not playing after outOfLoadTime: give the source up.
                if (msg.what == 200 && !adapter.isPlaying()) {
                    adapter.stop();
                    adapter.playerListener.onError(new RuntimeException("Load timeout: " + adapter.mediaUrl));
                }
                break;
            }
            case 7: {
                AppUpdater updater = (AppUpdater) owner;
                if (msg.what == 1) {
                    updater.progressBar.setProgress(updater.progressStatus);
                    updater.statusText.setText("已下载 " + ConvertUtils.byte2FitMemorySize(updater.downloadedSize, 2)
                            + " / " + ConvertUtils.byte2FitMemorySize(updater.totalFileSize, 2));
                } else if (msg.what == 2) {
                    // The version is saved before the installer opens. apply writes it
                    // asynchronously.
                    AppPreferences.prefsEditor.putInt("lastDownloadVersionCode", updater.versionCode).apply();
                    updater.dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name, so the FileProvider must be declared
                    // under that authority.
                    Uri apkUri = FileProvider.getUriForFile(updater.context, updater.context.getPackageName(), AppUpdater.apkFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    updater.context.startActivity(intent);
                } else if (msg.what == 3) {
                    updater.statusText.setText("下载失败：" + msg.obj);
                }
                break;
            }
            case 3: {
                ClassicPlayFragment fragment = (ClassicPlayFragment) owner;
                MediaControllerCompat controller = fragment.viewModel.musicController.mediaController;
                PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
                // With no controller, no playback state or no adapter yet, this tick is skipped.
                if (state == null || fragment.lyricAdapter == null) break;
                long position = PlaybackProgressTicker.livePosition(state);
                // Only a fully loaded lyric is highlighted. Error and waiting message lines never
                // are.
                if (fragment.lyricProvider.state == LyricState.COMPLETED && fragment.lyricProvider.size() > 0) {
                    int line = fragment.lyricProvider.getNowLyric(position);
                    // The list is redrawn and scrolled only when the line changes, not on every
                    // tick.
                    if (line != fragment.currentLineIndex) {
                        fragment.currentLineIndex = line;
                        fragment.selectedLines.clear();
                        fragment.selectedLines.put(line, true);
                        fragment.lyricAdapter.notifyDataSetChanged();
                        // The blank header row comes first, so row `line` placed one and a half
                        // line heights above the middle puts the lyric line itself in the middle.
                        if (fragment.autoScroll && line >= 0) {
                            fragment.lyricList.smoothScrollToPositionFromTop(line,
                                    fragment.lyricList.getHeight() / 2 - fragment.lyricAdapter.highlightHeight * 3 / 2);
                        }
                    }
                }
                // A speed of 1.25 gives 13, since Math.round(12.5) is 13. A speed of 0 is never
                // passed on.
                int speed = Math.round(state.getPlaybackSpeed() * 10);
                if (speed > 0 && speed != fragment.lastSeekIndex) {
                    fragment.lastSeekIndex = speed;
                    fragment.onLyricSeek(speed);
                }
                // The sleep-timer minutes are read from preferences on every tick but passed on
                // only when they change.
                int timing = AppPreferences.prefs.getInt("timing", 0);
                if (timing != fragment.lastTiming) {
                    fragment.lastTiming = timing;
                    fragment.onLyricProgress(timing);
                }
                break;
            }
            case 9: {
                SongShareOption option = (SongShareOption) owner;
                if (msg.arg1 == 200) {
                    // The body must be a JSON object with a numeric code, and with a msg when the
                    // code is not 200.
                    JsonObject result = JsonParser.parseString((String) msg.obj).getAsJsonObject();
                    if (result.get("code").getAsInt() == 200) {
                        Toast.makeText(option.context, R.string.loading_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(option.context, option.context.getString(R.string.loading_fail) + "(" + result.get("msg").getAsString() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(option.context, option.context.getString(R.string.loading_fail) + "(" + msg.arg1 + ")", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
