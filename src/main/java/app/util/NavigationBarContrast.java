package app.util;

import android.view.Window;

/** The API 29 call of AppUtils.applyStatusBarStyle: no contrast scrim behind the navigation bar. */
public final class NavigationBarContrast {
    public static void disable(Window window) {
        // The method exists only from API 29, so callers check the version first.
        window.setNavigationBarContrastEnforced(false);
    }
}
