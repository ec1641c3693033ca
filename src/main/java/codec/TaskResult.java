package codec;

import stream.Sink;

import com.google.zxing.ResultPoint;
import com.valrerel.musicplayer.utils.TaskState;

import result.ResultCallback;

import profile.Profile;

import config.Config;

import trellis.TrellisDecoder;
import trellis.TrellisNode;
import trellis.TrellisParams;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Formatter;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds one of several unrelated payloads. kind decides how the untyped fields engine, context,
 * size and buffer must be cast. Each method assumes the kind its constructor set, and a wrong kind
 * ends in ClassCastException.
 */
public final class TaskResult implements Sink {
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

    public TaskResult(int size, String context, Profile profile, ConstantType type) {
        kind = 0;
        this.size = size;
        this.context = context;
        this.engine = profile;
        this.buffer = type;
    }

    public TaskResult(Config config) {
        kind = 1;
        context = config;
        size = 0;
        buffer = null;
        engine = null;
    }

    public TaskResult(TrellisNode first, TrellisParams params) {
        kind = 2;
        context = first;
        size = first.depth;
        buffer = params;
        // One callback slot per depth step plus two extra slots. toString reads slot 0 and slot
        // size + 1.
        engine = new ResultCallback[size + 2];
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
     * Kind 6 collects input bytes and feeds them to a Mac. setKey must run before any flush,
     * because an uninitialised Mac rejects update with IllegalStateException.
     */
    public TaskResult(String algorithm) {
        kind = 6;
        context = algorithm;
        buffer = new ByteArrayOutputStream(4096);

        try {
            engine = Mac.getInstance(algorithm);
            // For this kind, size holds the MAC length in bytes.
            size = ((Mac) engine).getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public void processStage(ResultCallback stage) {
        if (stage == null) {
            return;
        }
        // stage must be a TrellisDecoder whose params are TrellisParams. context must hold the
        // last TrellisNode, as the kind 2 constructor sets it.
        TrellisDecoder decoder = (TrellisDecoder) stage;
        TrellisNode last = (TrellisNode) context;
        TrellisNode[] n = (TrellisNode[])decoder.nodes;
        for (TrellisNode node : n) {
            if (null != node) {
                node.reset();
            }
        }
        decoder.initNodes(n, last);
        TrellisParams params = (TrellisParams) decoder.params;
        ResultPoint a = decoder.forward ? params.startA : params.endA;
        ResultPoint b = decoder.forward ? params.startB : params.endB;
        // Only slots between the indices found for the two points' y coordinates are filtered. max
        // is exclusive.
        int curStartIndex = decoder.findIndex((int) a.getY());
        final int max = decoder.findIndex((int) b.getY());
        int lastProcessedIndex = -1;
        int maxLabelStrength = 1;
        int curStrength = 0;
        for (int i = curStartIndex; i < max; i++) {
            if (null == n[i]) {
                continue;
            }
            TrellisNode node = n[i];
            // delta is the index gap from the last kept node. A delta of 0 repeats that index and
            // adds to the current run strength; 1 is the expected next step.
            int delta = node.index - lastProcessedIndex;
            if (delta == 0) {
                curStrength++;
                continue;
            }
            if (delta == 1) {
                maxLabelStrength = Math.max(maxLabelStrength, curStrength);
                lastProcessedIndex = node.index;
                curStrength = 1;
            } else {
                //Here (if delta not 0 and not 1) one or more steps were missing
                int missingCount = delta;
                // Drops nodes that go backward, reach the last node's index, or claim a gap wider
                // than the slots scanned so far.
                if (missingCount < 0 || node.index >= last.index || missingCount > i) {
                    n[i] = null;
                    continue;
                }
                // A strongest run above 2 widens the checked range. For example, delta 3 with
                // strength 5 gives missingCount 9.
                final int strengthDiff = maxLabelStrength - 2;
                if (strengthDiff > 0) {
                    missingCount *= strengthDiff;
                }
                // If the widened range reaches slot 0 or earlier, the node is dropped without
                // checking its neighbours.
                boolean cont = missingCount >= i;
                //Any earlier node within the missing range drops this one
                for (int j = 1; j <= missingCount && !cont; j++) {
                    if (null != n[i - j]) {
                        cont = true;
                    }
                }
                if (cont) {
                    n[i] = null;
                    continue;
                } else {
                    lastProcessedIndex = node.index;
                    curStrength = 1;
                }
            }
        }
    }

    public void setKey(byte[] key) {
        try {
            ((Mac) engine).init(new SecretKeySpec(key, (String) context));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    public void flushBuffer(int ending) {
        final byte[] arrayToUpdate = ((ByteArrayOutputStream) buffer).toByteArray();
        // The final ending bytes are never hashed and are discarded by the reset below.
        final int toUpdate = arrayToUpdate.length - ending;
        int totalCursor = 0;
        while (totalCursor < toUpdate) {
            // Feeds the Mac in chunks of at most 16 bytes. For example, 40 bytes go in as 16, 16
            // and 8.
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
            // The buffer is flushed whole before it would pass 4096 bytes. A single larger write
            // is still stored in full after that flush.
            if (bufSize > 4096) {
                flushBuffer(0);
            }
            ((ByteArrayOutputStream) buffer).write(data, offset, length);
        } catch (IllegalStateException iae) {
            throw new RuntimeException(iae);
        }
    }

    @Override
    public String toString() {

        switch (kind) {
            case 2: {
                // Slot 0 may be empty. In that case the last slot supplies the node count used for
                // the rows.
                ResultCallback first = ((ResultCallback[])engine)[0];
                if (null == first) {
                    first = ((ResultCallback[])engine)[size + 1];
                }
                String result;
                try (Formatter formatter = new Formatter()) {
                    for (int nodeIndex = 0; nodeIndex < ((TrellisNode[]) first.nodes).length; nodeIndex++) {
                        formatter.format("CW %3d:", nodeIndex);
                        // Prints one row per codeword and one column per callback slot, with empty
                        // slots or nodes shown as blank cells.
                        for (int l = 0; l < size + 2; l++) {
                            if (((ResultCallback[])engine)[l] == null) {
                                formatter.format("    |   ");
                            } else {
                                TrellisNode n = ((TrellisNode[]) (((ResultCallback[])engine)[l]).nodes)[nodeIndex];
                                if (null == n) {
                                    formatter.format("    |   ");
                                } else {
                                    formatter.format(" %3d|%3d", n.index, n.value);
                                }
                            }
                        }
                        formatter.format("%n");
                    }
                    result = formatter.toString();
                }
                return result;
            }

            case 1:
            default:
                break;
        }
        // Kinds other than 2 use the default Object text.
        return super.toString();
    }
}
