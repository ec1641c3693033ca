package androidx.constraintlayout.core.state;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.valrerel.musicplayer.activities.OpenFileActivity;

/**
 * Activity result callbacks of several owners, told apart by kind:
 * 9 OpenFileActivity, the storage/audio permission answer.
 */
public final class a_2 implements ActivityResultCallback {
    public final int kind;
    public final Object owner;

    public a_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 9: {
                OpenFileActivity activity = (OpenFileActivity) owner;
                if (Boolean.TRUE.equals(result)) {
                    activity.showFragmentAndPlay();
                } else {
                    // Refused: the app's settings page, where the permission can still be given;
                    // the answer is checked again when it closes (ErrorMsgHolder kind 12).
                    Toast.makeText(activity, "需要读取音频的权限才能播放", Toast.LENGTH_SHORT).show();
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityLauncher.launch(settings);
                }
                break;
            }
        }
    }
}
