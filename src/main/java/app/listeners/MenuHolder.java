package app.listeners;

import com.valrerel.musicplayer.activities.MainActivity;

/**
 * The main screen as host of its play-queue rows and their item menu.
 */
public final class MenuHolder {
    public final MainActivity activity;

    /**
     * The queue rows and their menu reach the main screen through this activity.
     */
    public MenuHolder(MainActivity activity) {
        this.activity = activity;
    }
}
