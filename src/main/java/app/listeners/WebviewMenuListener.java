/*
 * Runs the WebviewActivity popup menu. It can reload the page, hand currentUrl to
 * DialogUtils.openUrl with false, or load currentUrl again in place; unknown items are ignored.
 */
package app.listeners;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.WebviewActivity;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class WebviewMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final WebviewActivity activity;

    public WebviewMenuListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        WebviewActivity a = activity;
        switch (menuItem.getItemId()) {
            case R.id.item_menu_refresh:
                // A page that refused its address has no web view.
                if (a.webView != null) a.webView.reload();
                break;
            case R.id.item_menu_open_in_browser:
                DialogUtils.openUrl(a, a.currentUrl, false);
                break;
            case R.id.item_menu_back_to_start:
                // Loads currentUrl instead of reloading the shown page. Like refresh, it is
                // skipped when there is no web view.
                if (a.webView != null) a.webView.loadUrl(a.currentUrl);
                break;
            default:
                break;
        }
        // Every click is reported as handled, even for ids this menu does not know.
        return true;
    }
}
