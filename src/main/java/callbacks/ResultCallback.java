package callbacks;

import android.app.Application;
import android.content.Intent;
import android.text.format.DateFormat;

import app.playback.LoadCallback;
import app.playback.MpvPlayerAdapter;

import com.android.tony.defenselib.IExceptionHandler;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerel.musicplayer.activities.ErrorMsgActivity;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.utils.AppPreferences;

import loading.LoadingDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One callback type for several owners; kind selects the behaviour.
 * 16: the crash handler installed by MusicPlayer (first = the application).
 * 18, 19: the import of the NetEase playlists (18) or the Bilibili favourites (19) of the account
 *     set in the settings (first = the settings row's listener, second = its loading dialog).
 * 20: the Bilibili video page of a BV id asked for by MpvPlayerAdapter (first = the adapter,
 *     second = the BV id): its audio stream is played through the caching proxy.
 */
public final class ResultCallback implements IExceptionHandler, LoadCallback {
    public final int kind;
    public final Object first;
    public final Object second;

    public ResultCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCaughtException(Thread thread, Throwable throwable) {
        Application app = (Application) first;
        // A crash can come before the preferences were set up, and prefsEditor below needs them.
        if (AppPreferences.prefs == null) {
            AppPreferences.init(app);
        }
        // The name has one-second resolution, so a second crash in the same second overwrites that
        // log.
        String fileName = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".log";
        String logDir = PathUtils.getExternalAppCachePath() + "/log";
        FileUtils.createOrExistsDir(logDir);
        // A failed write is ignored, so the flags and the error screen still follow. lastErrorLog
        // then names a file that may be missing or empty.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(logDir, fileName)))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException ignored) {
        }
        AppPreferences.prefsEditor.putBoolean("lastCrash", true)
                .putString("lastErrorLog", fileName)
                .putString("lastErrorBrief", throwable.toString())
                .apply();
        Intent intent = new Intent(app, ErrorMsgActivity.class);
        // Starting an activity from the application context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * 18, 19: the lists were imported; the song-list page shows them.
     */
    @Override
    public void onLoaded() {
        ((LoadingDialog) second).showSuccess();
        // No refresh happens when no main screen exists.
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshSongLists(false);
        }
    }

    /**
     * 18, 19: the import failed.
     */
    @Override
    public void onError() {
        ((LoadingDialog) second).showFailure();
    }

    /**
     * Result of DialogUtils.request, on the main thread: the body (String) of a successful GET, or
     * the Exception of a failed one.
     */
    public void onResult(Object result) {
        // Only kind 20 acts on results; other kinds ignore them.
        switch (kind) {
            case 20: {
                MpvPlayerAdapter adapter = (MpvPlayerAdapter) first;
                String bv = (String) second;
                // Another song was opened meanwhile.
                if (!bv.equals(adapter.mediaUrl) || adapter.mpvPlayer == null) return;
                try {
                    // The error is rethrown so a failed request and a bad page share one failure
                    // path.
                    if (result instanceof Exception) throw (Exception) result;
                    // "." does not match line breaks, so the play info must sit on one line. The
                    // lazy group ends at the first "}" followed directly by "</script>".
                    Matcher matcher = Pattern.compile("window\\.__playinfo__=(\\{.*?\\})</script>").matcher((String) result);
                    if (!matcher.find()) throw new IOException("no play info");
                    JsonObject playInfo = JsonParser.parseString(matcher.group(1)).getAsJsonObject();
                    // The first audio stream is used. A missing key or an empty array throws and
                    // lands in the catch.
                    String audioUrl = playInfo.getAsJsonObject("data").getAsJsonObject("dash")
                            .getAsJsonArray("audio").get(0).getAsJsonObject().get("baseUrl").getAsString();
                    // The proxy keys the cache by the BV id and sends the referer the stream needs.
                    String source = bv + ":" + audioUrl;
                    String url = adapter.service.getProxyServer().getProxyUrl(source);
                    // The listener is registered for the same source string the proxy URL was made
                    // from.
                    adapter.service.getProxyServer().registerCacheListener(adapter.service.cacheListener, source);
                    // The data source must be set before the file is loaded, and progress tracking
                    // starts only after loading.
                    adapter.mpvPlayer.setDataSource(url);
                    adapter.mpvPlayer.loadCurrentFile();
                    adapter.startProgressThread();
                } catch (Exception e) {
                    // Playback is stopped before the error is reported.
                    adapter.stop();
                    adapter.playerListener.onError(new RuntimeException("Failed to open bilibili audio: " + bv, e));
                }
                break;
            }
        }
    }
}
