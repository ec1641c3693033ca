package androidx.constraintlayout.core.state;

import com.blankj.utilcode.util.FileUtils;

/** Replace listener of the restore copy in MusicPlayer: a restored file always replaces the old one. */
public final class b_2 implements FileUtils.OnReplaceListener {
    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onReplace(java.io.File srcFile, java.io.File destFile) {
        return true;
    }
}
