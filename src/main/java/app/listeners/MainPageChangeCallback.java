package app.listeners;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationBarView;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;

public final class MainPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final MainActivity activity;
    public MainPageChangeCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        MainActivity activity = this.activity;
        NavigationBarView navigationBar = activity.navigationBar;
        if (navigationBar != null) {
            switch (navigationBar.getMenu().getItem(position).getItemId()) {
                case R.id.navigation_playlist:
                    if (activity.viewModel.currentPage != 1) {
                        activity.switchPage(1);
                    }
                    break;
                case R.id.navigation_settings:
                    if (activity.viewModel.currentPage != 2) {
                        activity.switchPage(2);
                    }
                    break;
                default:
                    if (activity.viewModel.currentPage != 0) {
                        activity.switchPage(0);
                    }
                    break;
            }
        }
        NavigationBarView navigationRail = activity.navigationRail;
        if (navigationRail != null) {
            switch (navigationRail.getMenu().getItem(position).getItemId()) {
                case R.id.navigation_playlist:
                    if (activity.viewModel.currentPage != 1) {
                        activity.switchPage(1);
                    }
                    break;
                case R.id.navigation_settings:
                    if (activity.viewModel.currentPage != 2) {
                        activity.switchPage(2);
                    }
                    break;
                default:
                    if (activity.viewModel.currentPage != 0) {
                        activity.switchPage(0);
                    }
                    break;
            }
        }
    }
    @Override
    public final void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }
}
