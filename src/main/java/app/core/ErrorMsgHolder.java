package app.core;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.gson.internal.ObjectConstructor;
import com.google.zxing.client.android.R;
import com.valrerel.musicplayer.activities.OpenFileActivity;
import com.valrerel.musicplayer.fragment.ClassicMenuItemClickListener;
import com.valrerel.musicplayer.fragment.SettingsFragment;
import com.valrerel.musicplayer.fragment.SongDownloadTask;
import com.valrerel.musicplayer.fragment.SongListUpdateTask;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AddToListClickListener;
import com.valrerel.musicplayer.utils.ConfigCallback;
import com.valrerel.musicplayer.utils.ImportSongsClickListener;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.SongListener;
import com.microsoft.appcenter.analytics.Analytics;

import app.playback.Cancelable;
import app.playback.LoadCallback;
import app.playback.SongListStore;

import archive.ArchiveError;
import archive.WrongPasswordException;

import channel.ChannelListener;
import crypto.Decrypter;
import ecc.DecodeException;
import ecc.GaloisField;
import ecc.GaloisPoly;
import ingestion.LogEntry;
import logging.SdkLog;
import paths.UriPathResolver;
import reflection.ReflectionUtil;
import registry.DefaultRegistry;
import scanner.ActivityIntentSpec;
import scanner.DecodeWorker;
import scanner.IntentFactory;
import scanner.PreviewFrame;
import scanner.ScanCallback;
import sdk.SdkCore;
import sdk.SdkTask;
import zipcrypto.ZipCipherEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one target object and a kind number. Each callback casts target to the type it expects, so
 * calling a method on a holder built for another role throws ClassCastException.
 */
public class ErrorMsgHolder implements ObjectConstructor, ScanCallback, ConfigCallback, SongListener, ActivityResultCallback, LoadCallback, Cancelable, ChannelListener,
        Decrypter {
    public int kind;

    public final Object target;

    public ErrorMsgHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind at 27 and keeps the given object as target.
     */
    public ErrorMsgHolder(fi.iki.elonen.m_2 nanoHTTPD) {
        this(27, nanoHTTPD);
    }

    /**
     * Kind 5 shares DefaultRegistry.INSTANCE, kind 25 gets a ConcurrentHashMap, and every other
     * kind gets its own HashMap with initial capacity 50.
     */
    public ErrorMsgHolder(int kind) {
        this.kind = kind;
        if (kind != 5) {
            if (kind != 25) {
                this.target = new HashMap<>(50);
                return;
            }
            this.target = new ConcurrentHashMap<>();
            return;
        }
        this.target = DefaultRegistry.INSTANCE;
    }

    @Override
    public final int decryptBytes(byte[] data, int offset, int length) throws WrongPasswordException {
        // Negative offset or length is rejected before any byte changes.
        if (offset < 0 || length < 0) throw new WrongPasswordException("one of the input parameters were null in standard decrypt data");
        for (int index = offset; index < offset + length; index++) {
            // The key byte is read before updateKeys changes the state that produces the next one.
            int intByte = (data[index] & 0xff) ^ ((ZipCipherEngine) this.target).decryptByte();
            ZipCipherEngine engine = (ZipCipherEngine) this.target;
            byte byteInt = (byte) intByte;
            // Keys advance on the plaintext byte, not the ciphertext byte.
            engine.updateKeys(byteInt);
            data[index] = (byte) (intByte & 0xff);
        }
        return length;
    }

    /**
     * The getClass call only dereferences target, so a null target throws NullPointerException.
     */
    @Override
    public final void onSendSuccess(LogEntry entry) {
        ((Analytics) this.target).getClass();
    }

    @Override
    public final void onBeforeSend(LogEntry entry) {
        ((Analytics) this.target).getClass();
    }

    @Override
    public final void onActivityResult(Object result) {
        // Every kind goes to handlePermissionResult, which picks its behaviour by kind itself.
        switch (this.kind) {
            case 12:
                handlePermissionResult((ActivityResult) result);
                break;
            default:
                handlePermissionResult((ActivityResult) result);
                break;
        }
    }

    @Override
    public final void onPreviewReady(ActivityIntentSpec activityIntentSpec) {
        ((IntentFactory) this.target).scanView.previewView.pause();
        // Checking soundEnabled and playing under the same lock keeps the flag from changing
        // between the two.
        synchronized (((IntentFactory) this.target).soundNotifier) {
            if (((IntentFactory) this.target).soundNotifier.soundEnabled) {
                ((IntentFactory) this.target).soundNotifier.playSound();
            }
        }
        ((IntentFactory) this.target).handler.post(new androidx.constraintlayout.motion.widget.a_2(8, this, activityIntentSpec));
    }

    @Override
    public final Object construct() {
        try {
            return ((Constructor) this.target).newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describeConstructor((Constructor) this.target) + "' with no args", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describeConstructor((Constructor) this.target) + "' with no args", e.getCause());
        } catch (IllegalAccessException e) {
            UriPathResolver resolver = ReflectionUtil.pathResolver;
            throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
        }
    }

    @Override
    public final void onError() {
        // The list update runs on the activity's UI thread. It differs from onLoaded only in
        // passing 1 instead of 0.
        Activity activity = ((SongDownloadTask) this.target).songListFragment.getActivity();
        Runnable task = new SongListUpdateTask(this, 1);
        activity.runOnUiThread(task);
    }

    @Override
    public final void onSendError(LogEntry entry, Exception exception) {
        ((Analytics) this.target).getClass();
    }

    @Override
    public final void onSongSelected(Song song) {
        // Every kind saves the song. Kind 16 also queues it on the media controller and tells the
        // fragment.
        switch (this.kind) {
            case 11:
                SongListStore.saveSong(song);
                break;
            case 16:
                SongListStore.saveSong(song);
                ((ClassicMenuItemClickListener) this.target).fragment.host.connection.mediaController.addQueueItem(SongListStore.toMediaDescription(song), -2);
                ((ClassicMenuItemClickListener) this.target).fragment.onSongAdded(song);
                break;
            default:
                SongListStore.saveSong(song);
                break;
        }
    }

    @Override
    public final void onLoaded() {
        Activity activity = ((SongDownloadTask) this.target).songListFragment.getActivity();
        Runnable task = new SongListUpdateTask(this, 0);
        activity.runOnUiThread(task);
    }

    @Override
    public final void onListChanged(List list) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void cancel() {
        // Kind 20 forwards to the import callback; any other kind expects an
        // AddToListClickListener and forwards to its dialog.
        switch (this.kind) {
            case 20:
                ((ImportSongsClickListener) this.target).callback.cancel();
                break;
            default:
                ((AddToListClickListener) this.target).dialog.cancel();
                break;
        }
    }

    @Override
    public final void execute() {
        // Same routing as cancel.
        switch (this.kind) {
            case 20:
                ((ImportSongsClickListener) this.target).callback.execute();
                break;
            default:
                ((AddToListClickListener) this.target).dialog.execute();
                break;
        }
    }

    // Corrects the received words in place, using syndromes over the field held in target.
    public final void decodeErrors(int twoS, int[] received) throws DecodeException {
        int syndrome;
        boolean reducing;
        int[] values = received;
        GaloisField field = (GaloisField) this.target;
        // An empty word has no polynomial to evaluate.
        if (values.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = values.length;
        // Leading zeros are dropped so values[0] is the highest nonzero term; all zeros becomes
        // {0}. Received keeps its length, and positions are later counted from its end, so
        // trimming shifts nothing.
        if (length > 1 && values[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && values[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) values = new int[]{0};
            else {
                int[] trimmed = new int[length - firstNonZero];
                values = trimmed;
                System.arraycopy(received, firstNonZero, trimmed, 0, trimmed.length);
            }
        }
        int[] syndromes = new int[twoS];
        boolean noError = true;
        for (int index = 0; index < twoS; index++) {
            GaloisField current = (GaloisField) this.target;
            // Evaluation point is alpha^(generatorBase + index).
            int point = current.expTable[current.generatorBase + index];
            int count = values.length;
            // At 0 only the constant term, the last entry, survives.
            if (point == 0) {
                syndrome = values[count - 1];
            } else {
                int sum = 0;
                // At 1 every power is 1, so the syndrome is the XOR of all coefficients.
                if (point == 1) {
                    for (int k = 0; k < count; k++) {
                        sum ^= values[k];
                        GaloisField defaultField = GaloisField.DEFAULT_FIELD;
                    }
                    syndrome = sum;
                } else {
                    // Horner's rule. With values {3,5} the result is 3*point ^ 5.
                    int result = values[0];
                    for (int k = 1; k < count; k++) {
                        result = field.multiply(point, result) ^ values[k];
                    }
                    syndrome = result;
                }
            }
            // Stored in reverse, so the first syndrome becomes the constant term of the polynomial
            // built below.
            syndromes[(twoS - 1) - index] = syndrome;
            if (syndrome != 0) {
                noError = false;
            }
        }
        // All-zero syndromes mean no error was detected; received is left unchanged.
        if (!noError) {
            // Extended Euclid on x^twoS and the syndrome polynomial gives the error locator (t)
            // and evaluator (remainder).
            GaloisPoly remainder = new GaloisPoly((GaloisField) this.target, syndromes);
            GaloisPoly lastRemainder = ((GaloisField) this.target).monomial(twoS, 1);
            if (lastRemainder.degree() < remainder.degree()) {
                GaloisPoly swap = lastRemainder;
                lastRemainder = remainder;
                remainder = swap;
            }
            GaloisPoly tPrevious = field.one;
            GaloisPoly t = field.zero;
            while (true) {
                GaloisPoly swapR = remainder;
                remainder = lastRemainder;
                lastRemainder = swapR;
                GaloisPoly swapT = t;
                t = tPrevious;
                tPrevious = swapT;
                // Stops once the remainder degree is below twoS/2. With twoS = 4, degree 1 ends
                // the loop.
                if (lastRemainder.degree() * 2 < twoS) break;
                // A zero divisor means there are more errors than can be corrected.
                if (lastRemainder.isZero()) throw new DecodeException("r_{i-1} was zero");
                GaloisPoly quotient = field.zero;
                int denominatorInverse = field.inverse(lastRemainder.coefficient(lastRemainder.degree()));
                // Long division: subtract scaled copies of the divisor until the remainder degree
                // drops below it.
                if (remainder.degree() < lastRemainder.degree() || remainder.isZero()) reducing = false;
                else reducing = true;
                while (reducing) {
                    int degreeDiff = remainder.degree() - lastRemainder.degree();
                    int factor = field.multiply(remainder.coefficient(remainder.degree()), denominatorInverse);
                    quotient = quotient.add(field.monomial(degreeDiff, factor));
                    remainder = remainder.add(lastRemainder.multiplyByMonomial(degreeDiff, factor));
                    if (remainder.degree() < lastRemainder.degree() || remainder.isZero()) reducing = false;
                    else reducing = true;
                }
                tPrevious = quotient.multiply(t).add(tPrevious);
                if (remainder.degree() >= lastRemainder.degree()) {
                    throw new IllegalStateException("Division algorithm failed to reduce polynomial? r: " + remainder + ", rLast: " + lastRemainder);
                }
            }
            int sigmaTildeAtZero = t.coefficient(0);
            // The locator is normalised by dividing by its constant term, which must be nonzero.
            if (sigmaTildeAtZero == 0) {
                throw new DecodeException("sigmaTilde(0) was zero");
            }
            GaloisPoly[] sigmaOmega = new GaloisPoly[2];
            int inverse = field.inverse(sigmaTildeAtZero);
            sigmaOmega[0] = t.scale(inverse);
            sigmaOmega[1] = lastRemainder.scale(inverse);
            GaloisPoly errorLocator = sigmaOmega[0];
            GaloisPoly errorEvaluator = sigmaOmega[1];
            int numErrors = errorLocator.degree();
            // For 1 + c·x the error location is c itself, so no search is needed.
            if (numErrors == 1) {
                values = new int[]{errorLocator.coefficient(1)};
            } else {
                values = new int[numErrors];
                int found = 0;
                // Tries every nonzero field element as a root; each location is the root's
                // inverse. It stops once numErrors roots are found.
                for (int candidate = 1; candidate < field.size && found < numErrors; candidate++) {
                    if (errorLocator.evaluateAt(candidate) == 0) {
                        values[found] = field.inverse(candidate);
                        found++;
                    }
                }
                // Fewer roots than the degree means the word cannot be corrected.
                if (found != numErrors) {
                    throw new DecodeException("Error locator degree does not match number of roots");
                }
            }
            int errorCount = values.length;
            int[] magnitudes = new int[errorCount];
            // Forney: each magnitude is the evaluator at Xi^-1 divided by the product of (1 +
            // Xj·Xi^-1) over the other locations.
            for (int i = 0; i < errorCount; i++) {
                int location = values[i];
                int xiInverse = field.inverse(location);
                int denominator = 1;
                for (int j = 0; j < errorCount; j++) {
                    if (i != j) {
                        int term = field.multiply(values[j], xiInverse);
                        // In characteristic 2, adding 1 flips the low bit: 6 becomes 7 and 7
                        // becomes 6.
                        if ((term & 1) == 0) term |= 1;
                        else term &= -2;
                        denominator = field.multiply(denominator, term);
                    }
                }
                magnitudes[i] = field.multiply(errorEvaluator.evaluateAt(xiInverse), field.inverse(denominator));
                GaloisField currentField = field;
                // A generator starting above alpha^0 needs an extra Xi^-1 factor.
                if (currentField.generatorBase != 0) magnitudes[i] = currentField.multiply(magnitudes[i], xiInverse);
            }
            for (int i = 0; i < values.length; i++) {
                // Zero has no logarithm, so it cannot be a location.
                if (values[i] == 0) {
                    throw new IllegalArgumentException();
                }
                // Location alpha^e is counted from the end: length 10 and e = 3 give index 6.
                int position = (received.length - 1) - field.logTable[values[i]];
                // A failure here can leave earlier positions already corrected.
                if (position >= 0) received[position] = received[position] ^ magnitudes[i];
                else throw new DecodeException("Bad error location");
            }
        }
    }

    public final void sendDecodedResult(PreviewFrame frame) {
        // Running is checked under the worker's lock, so nothing is sent once it stops.
        synchronized (((DecodeWorker) this.target).lock) {
            if (((DecodeWorker) this.target).running) {
                ((DecodeWorker) this.target).handler.obtainMessage(R.id.zxing_decode, frame).sendToTarget();
            }
        }
    }

    public final void sendPreviewFailed() {
        synchronized (((DecodeWorker) this.target).lock) {
            if (((DecodeWorker) this.target).running) {
                ((DecodeWorker) this.target).handler.obtainMessage(R.id.zxing_preview_failed).sendToTarget();
            }
        }
    }

    /**
     * Kind 12 continues or finishes based on the permission alone, whatever the result code. From
     * API 33 the audio media permission replaces READ_EXTERNAL_STORAGE.
     */
    public final void handlePermissionResult(ActivityResult activityResult) {
        switch (this.kind) {
            case 12:
                Log.e("OpenMusicFile", String.valueOf(activityResult.getResultCode()));
                if (Build.VERSION.SDK_INT < 33) {
                    if (PermissionUtils.hasPermission((OpenFileActivity) this.target, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ((OpenFileActivity) this.target).showFragmentAndPlay();
                    } else {
                        ((OpenFileActivity) this.target).finish();
                    }
                } else if (PermissionUtils.hasPermission((OpenFileActivity) this.target, Manifest.permission.READ_MEDIA_AUDIO)) {
                    ((OpenFileActivity) this.target).showFragmentAndPlay();
                } else {
                    ((OpenFileActivity) this.target).finish();
                }
                break;
            default:
                // Preferences are only switched on here, never off.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT < 33) {
                        if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ((SettingsFragment) this.target).storagePermissionPreference.setChecked(true);
                        }
                    } else {
                        if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.READ_MEDIA_AUDIO)) {
                            ((SettingsFragment) this.target).audioPermissionPreference.setChecked(true);
                        }
                        if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.READ_MEDIA_IMAGES)) {
                            ((SettingsFragment) this.target).imagePermissionPreference.setChecked(true);
                        }
                    }
                    if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.RECORD_AUDIO)) {
                        ((SettingsFragment) this.target).microphonePermissionPreference.setChecked(true);
                    }
                    if (PermissionUtils.hasPermission(((SettingsFragment) this.target).getContext(), Manifest.permission.CAMERA)) {
                        ((SettingsFragment) this.target).cameraPermissionPreference.setChecked(true);
                    }
                    if (PermissionUtils.canDrawOverlays(((SettingsFragment) this.target).getContext())) {
                        ((SettingsFragment) this.target).layerPermissionPreference.setChecked(true);
                    }
                }
                break;
        }
    }

    public final void postIfConfigured(SdkTask task, Runnable runnable) {
        SdkCore core = (SdkCore) this.target;
        // Intrinsic locks are reentrant, so the nested block on core cannot deadlock.
        synchronized (core) {
            boolean configured;
            synchronized (core) {
                configured = core.application != null;
            }
            // Without an application the task is logged and dropped.
            if (!configured) {
                SdkLog.error("AppCenter",
                        "App Center hasn't been configured. You need to call AppCenter.start with appSecret or AppCenter.configure first.");
                return;
            }
            SdkTask wrapped = new SdkTask(core, task, runnable, 2);
            // On the handler thread the task runs at once without the wrapper; other threads post
            // the wrapper.
            if (Thread.currentThread() == core.handlerThread) {
                task.run();
            } else {
                core.handler.post(wrapped);
            }
        }
    }

    // Checks the password against the 12-byte encryption header.
    public ErrorMsgHolder(long crc, long modTime, boolean useUtf8, byte[] header, char[] password) throws WrongPasswordException {
        this.kind = 28;
        this.target = new ZipCipherEngine();
        if (password != null && password.length > 0) {
            ((ZipCipherEngine) this.target).initKeys(password, useUtf8);
            byte current = header[0];
            byte expected;
            // Count rises before the check, so the password test runs on the twelfth byte, before
            // its key update.
            for (int count = 0; count < 12; ) {
                count++;
                if (count == 12) {
                    byte check = (byte) (current ^ ((ZipCipherEngine) this.target).decryptByte());
                    // Check against the CRC's top byte first: 0xAABBCCDD gives 0xAA.
                    expected = (byte) (crc >> 24);
                    if (check != expected) {
                        // Otherwise the second byte of modTime is accepted: 0x1234 gives 0x12.
                        expected = (byte) (modTime >> 8);
                        if (check != expected) {
                            throw new WrongPasswordException("Wrong password!", ArchiveError.WRONG_PASSWORD);
                        }
                    }
                }
                ZipCipherEngine engine = (ZipCipherEngine) this.target;
                engine.updateKeys((byte) (((ZipCipherEngine) this.target).decryptByte() ^ current));
                // No byte is read after the twelfth, so header[12] is never touched.
                if (count != 12) current = header[count];
            }
            return;
        } else throw new WrongPasswordException("Wrong password!", ArchiveError.WRONG_PASSWORD);
    }

    @Override
    public final String toString() {
        // Kind 1 shows the wrapped Field.
        switch (this.kind) {
            case 1:
                return ((Field) this.target).toString();
            default:
                return super.toString();
        }
    }
}
