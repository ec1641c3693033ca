package tasks;

import android.os.Handler;
import android.os.Message;

import com.valrerel.musicplayer.fragment.SongListFragment;

import app.playback.SongListStore;

/**
 * The app's runnables, one kind each; the two objects are what the kind needs.
 * 2 (a SongListFragment and its Handler): adds all music of the device to the open list and
 * sends arg1 0 when done, 1 when it failed.
 */
public final class BulletLyricHolder implements Runnable {
    public final int kind;
    public final Object service;
    public final Object view;

    public BulletLyricHolder(int kind, Object service, Object view) {
        this.kind = kind;
        this.service = service;
        this.view = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                SongListFragment fragment = (SongListFragment) service;
                Message message = new Message();
                try {
                    SongListStore.addDeviceMusic(fragment.requireContext(), fragment.listName);
                    message.arg1 = 0;
                } catch (Exception e) {
                    message.arg1 = 1;
                }
                ((Handler) view).sendMessage(message);
                break;
            }
        }
    }
}
