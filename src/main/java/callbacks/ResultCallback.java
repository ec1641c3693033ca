package callbacks;

import android.app.Application;
import android.content.Intent;
import android.text.format.DateFormat;

import com.android.tony.defenselib.IExceptionHandler;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.valrerel.musicplayer.activities.ErrorMsgActivity;
import com.valrerel.musicplayer.utils.AppPreferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * One callback type for several owners; kind selects the behaviour.
 * 16: the crash handler installed by MusicPlayer (first = the application).
 */
public final class ResultCallback implements IExceptionHandler {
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
        if (AppPreferences.prefs == null) {
            AppPreferences.init(app);
        }
        String fileName = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".log";
        String logDir = PathUtils.getExternalAppCachePath() + "/log";
        FileUtils.createOrExistsDir(logDir);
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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Result of DialogUtils.request, on the main thread: the body (String) of a successful GET, or
     * the Exception of a failed one.
     */
    public void onResult(Object result) {
    }
}
