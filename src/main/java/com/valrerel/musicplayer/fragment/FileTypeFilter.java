package com.valrerel.musicplayer.fragment;

import java.io.File;
import java.util.function.Predicate;

/**
 * The filters of the cache move (TaskRunnable mode 0), one kind per cache sub-folder: 2 audio,
 * 3 lrc, 4 image. Cached files are named by their cache key, not by type, so every kind drops
 * the same thing: an entry that is not a plain file, which cannot be moved as one.
 */
public final class FileTypeFilter implements Predicate<File> {
    public final int kind;

    public FileTypeFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(File file) {
        // True means drop. Directories and entries that do not exist are dropped, whatever kind
        // was asked for.
        return !file.isFile();
    }
}
