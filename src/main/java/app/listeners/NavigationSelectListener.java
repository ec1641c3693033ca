/*
 * Maps bottom navigation selections to MainActivity pages: the playlist item opens page 1,
 * settings opens page 2, and any other item opens page 0.
 */
package app.listeners;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;

public final class NavigationSelectListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public NavigationSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_playlist:
                activity.switchPage(1);
                break;
            case R.id.navigation_settings:
                activity.switchPage(2);
                break;
            default:
                activity.switchPage(0);
                break;
        }
        // Returning true lets the navigation bar show the tapped item as selected.
        return true;
    }
}
