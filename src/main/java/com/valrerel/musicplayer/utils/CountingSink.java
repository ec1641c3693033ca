package com.valrerel.musicplayer.utils;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * Passes the bytes of an upload body on to the real sink and reports the count written so far,
 * with the total length, to the listener of the ProgressRequestBody.
 */
public final class CountingSink extends ForwardingSink {
    public final ProgressRequestBody owner;
    public final long total;
    public long written = 0;

    public CountingSink(ProgressRequestBody owner, Sink sink, long total) {
        super(sink);
        this.owner = owner;
        this.total = total;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // The count grows only after the wrapped sink accepted the bytes. A failing write throws
        // before counting, so the listener never sees bytes that were not passed on.
        super.write(source, byteCount);
        written += byteCount;
        owner.listener.onProgress(total, written);
    }
}
