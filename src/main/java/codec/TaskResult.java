/*
 * Holds one payload chosen by kind when it is built: kind 3 a file set, encoding map, path and
 * size; kind 5 a task outcome; kind 6 a MAC that buffers input up to 4096 bytes before hashing it.
 * For kind 6, setKey must run before bytes are flushed, because the Mac rejects updates until it
 * is initialised.
 */
package codec;

import com.valrerel.musicplayer.utils.TaskState;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TaskResult {
    public final int kind;
    public Object engine;
    public Object context;
    public int size;
    public Object buffer;
    /**
     * Kind 5, the outcome of a WebDavTask: state, result code, error message and the listed
     * resources (null unless a listing succeeded).
     */
    public TaskState state;
    public int code;
    public String message;
    public ArrayList data;

    public TaskResult(int kind) {
        this.kind = kind;
    }

    public TaskResult(Set srcFiles, EnumMap encoding, String dstPath, int ecSize) {
        kind = 3;
        engine = srcFiles;
        buffer = encoding;
        context = dstPath;
        size = ecSize;
    }

    public TaskResult(TaskState state, int resultCode, String msg, ArrayList addFirst) {
        kind = 5;
        this.state = state;
        code = resultCode;
        message = msg;
        data = addFirst;
    }

    /**
     * Reuses the generic fields: context keeps the algorithm name for setKey, and size keeps the
     * MAC length in bytes.
     */
    public TaskResult(String algorithm) {
        kind = 6;
        context = algorithm;
        buffer = new ByteArrayOutputStream(4096);

        try {
            engine = Mac.getInstance(algorithm);
            size = ((Mac) engine).getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public void setKey(byte[] key) {
        try {
            ((Mac) engine).init(new SecretKeySpec(key, (String) context));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Feeds all but the last ending bytes to the Mac, then clears the buffer; with ending 0
     * everything buffered is hashed.
     */
    public void flushBuffer(int ending) {
        final byte[] arrayToUpdate = ((ByteArrayOutputStream) buffer).toByteArray();
        final int toUpdate = arrayToUpdate.length - ending;
        int totalCursor = 0;
        while (totalCursor < toUpdate) {
            // Updates in 16-byte chunks with a shorter last chunk: 37 bytes give 16, 16, then 37 -
            // 32 = 5.
            int see = totalCursor + 16;
            if (see > toUpdate) {
                see = toUpdate - totalCursor;
            } else {
                see = 16;
            }
            ((Mac) engine).update(arrayToUpdate, totalCursor, see);
            totalCursor += see;
        }
        ((ByteArrayOutputStream) buffer).reset();
    }

    public void appendBytes(final byte[] data, final int offset, final int length) {
        try {
            int bufSize = ((ByteArrayOutputStream) buffer).size();
            bufSize += length;
            // Flushes first so the stream stays near 4096 bytes; a single write larger than that
            // is still appended whole.
            if (bufSize > 4096) {
                flushBuffer(0);
            }
            ((ByteArrayOutputStream) buffer).write(data, offset, length);
        } catch (IllegalStateException iae) {
            // An uninitialised Mac throws IllegalStateException on update, which surfaces here as
            // a RuntimeException.
            throw new RuntimeException(iae);
        }
    }
}
