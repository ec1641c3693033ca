package com.valrerel.musicplayer;

import com.blankj.utilcode.util.FileUtils;

/** Replace listener of the restore copy in MusicPlayer: a restored file always replaces the old one. */
public final class AlwaysReplaceListener implements FileUtils.OnReplaceListener {
    public final int kind;

    public AlwaysReplaceListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onReplace(java.io.File srcFile, java.io.File destFile) {
        // Returning true lets FileUtils overwrite an existing destination; kind is never read.
        return true;
    }
}
