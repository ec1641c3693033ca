/*
 * Saves a song list under a name, then records the url as its source, and reports the outcome to
 * the handler. arg1 0 means success; arg1 1 means failure, with the exception message in obj.
 * Exactly one message is sent per run.
 */
package app.playback;

import android.os.Handler;
import android.os.Message;

import com.valrerel.musicplayer.fragment.MainThreadHandler;
import com.valrerel.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

public final class SongListSaveTask implements Runnable {
        public final List<Song> songs;
        public final String name;
        public final String url;
        public final Handler handler;

        public SongListSaveTask(MainThreadHandler serverResponseHandler, String str, String str2, ArrayList<Song> arrayList) {
            this.songs = arrayList;
            this.name = str;
            this.url = str2;
            this.handler = serverResponseHandler;
        }

        @Override
        public final void run() {
            Message obtain;
            List<Song> list = this.songs;
            String str = this.name;
            String str2 = this.url;
            Handler handler = this.handler;
            try {
                // If saving the songs throws, the source is never recorded, because both calls
                // share one try block.
                SongListStore.saveSongs(str, list);
                SongListStore.saveSongListSource(str2, list);
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                obtain = Message.obtain();
                obtain.arg1 = 0;
            } catch (Exception e) {
                obtain = Message.obtain();
                obtain.arg1 = 1;
                obtain.obj = e.getMessage();
            }
            handler.sendMessage(obtain);
        }
    }
