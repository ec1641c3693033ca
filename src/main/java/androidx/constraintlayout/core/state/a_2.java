package androidx.constraintlayout.core.state;

import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valrerel.musicplayer.activities.OpenFileActivity;
import com.valrerel.musicplayer.activities.WebviewActivity;

/**
 * The app's activity-result callbacks, one kind each (not part of ConstraintLayout).
 * 9: OpenFileActivity's permission request: granted shows the file and plays it, denied closes.
 * 10: WebviewActivity's file chooser: hands the picked files (or none) to the page's callback.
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
            case 9:
                if ((Boolean) result) {
                    ((OpenFileActivity) owner).showFragmentAndPlay();
                } else {
                    ((OpenFileActivity) owner).finish();
                }
                break;
            case 10: {
                WebviewActivity activity = (WebviewActivity) owner;
                ActivityResult activityResult = (ActivityResult) result;
                if (activity.filePathCallback != null) {
                    activity.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(activityResult.getResultCode(), activityResult.getData()));
                    activity.filePathCallback = null;
                }
                break;
            }
        }
    }
}
