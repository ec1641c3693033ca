/*
 * Handles long presses, chosen by kind. Kind 0 opens a password input dialog on SplashActivity,
 * kind 1 does nothing, and any other kind forwards to InfoFragment.handleLongClick. Every branch
 * returns false, so the long press is never reported as consumed.
 */
package app.listeners;

import android.view.View;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.SplashActivity;
import com.valrerel.musicplayer.fragment.InfoFragment;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class MultiLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public MultiLongClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0: { // SplashActivity - 输入密码对话框
                final SplashActivity activity = (SplashActivity) target;
                // The arguments are the title, an empty default text, the icon and three button
                // labels. The confirm button gets AuthCodeDialogListener, and the other two
                // buttons get ServerAuthDialogListener with kinds 0 and 1, each built with this
                // listener.
                DialogUtils.showInputDialog(activity,
                        activity.getString(R.string.inputPass),
                        "",
                        R.mipmap.ic_launcher,
                        activity.getString(R.string.confirm),
                        activity.getString(R.string.cancel),
                        activity.getString(R.string.copyUUID),
                        new AuthCodeDialogListener(this),
                        new ServerAuthDialogListener(this, 0),
                        new ServerAuthDialogListener(this, 1));
                return false;
            }
            case 1:
                return false;
            default: // InfoFragment
                ((InfoFragment) target).handleLongClick();
                return false;
        }
    }
}
