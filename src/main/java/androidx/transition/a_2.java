package androidx.transition;

import android.view.Window;

/** Outlined API 29 call of AppUtils.applyStatusBarStyle. */
public final class a_2 {
    public static void p(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
