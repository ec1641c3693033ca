/*
 * RequestBody wrapper for upload progress. Content length and type come from the wrapped body.
 * writeTo streams that body through a CountingSink built from this instance, the real sink and the
 * length.
 */
package com.valrerel.musicplayer.utils;

import android.util.Log;

import java.io.IOException;

import app.util.CryptoUtils;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

//重写RequestBody监听上传进度
public final class ProgressRequestBody extends RequestBody {
    public int progress;
    public final RequestBody body;
    public final UploadProgressListener listener;

    public ProgressRequestBody(RequestBody body, UploadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public final long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        Log.e("TAG", "监听");
        // The length is read once and handed to the CountingSink; OkHttp bodies of unknown length
        // report -1 here.
        long contentLength = body.contentLength();
        // The wrapped body writes into an Okio buffer over the CountingSink, so every byte passes
        // through it on its way to sink.
        BufferedSink bufferedSink = okio.Okio.buffer(new CountingSink(this, sink, contentLength));
        body.writeTo(bufferedSink);
        // Flush pushes the bytes still held in the buffer on to the CountingSink and sink; without
        // it, the end of the body could stay unwritten.
        bufferedSink.flush();
    }

}
