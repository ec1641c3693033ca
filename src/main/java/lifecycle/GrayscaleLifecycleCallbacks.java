/*
 * Registered as application-wide activity callbacks, this gives each activity's decor view a
 * hardware layer drawn through the one shared paint, so the whole window, children included,
 * passes through that paint's colour settings. Only creation and resume act on the window; the
 * other callbacks do nothing.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

/**
 * Draws every activity's window through the given paint (MusicPlayer passes a zero-saturation one on
 * the grey dates).
 */
public final class GrayscaleLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final Paint paint;

    public GrayscaleLifecycleCallbacks(Paint paint) {
        this.paint = paint;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set again on each resume, so a window whose decor view changed its layer type after
        // creation gets the paint back.
        activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
