package app.listeners;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;

public final class MainNavigationListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;
    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onNavigationItemSelected( MenuItem item) {
        MainActivity act = this.activity;
        switch (item.getItemId()) {
            case R.id.navigation_playlist:
                act.switchPage(1);
                break;
            case R.id.navigation_settings:
                act.switchPage(2);
                break;
            default:
                act.switchPage(0);
                break;
        }
        return true;
    }
}
