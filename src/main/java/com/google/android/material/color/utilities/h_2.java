package com.google.android.material.color.utilities;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.function.Function;

/**
 * The app's mapping functions, one kind each (not part of Material).
 * 2: a play-queue item to its media URI (FloatPlayingAdapter.currentIndex).
 */
public final class h_2 implements Function {
    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object item) {
        switch (kind) {
            case 2:
                return ((MediaSessionCompat.QueueItem) item).getDescription().getMediaUri().toString();
            default:
                return item;
        }
    }
}
