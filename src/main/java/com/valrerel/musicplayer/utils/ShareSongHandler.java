/*
 * Handles the reply to a shared-song lookup on the given Looper: msg.arg1 carries a status and
 * msg.obj the JSON body as a String. With status 200 and a JSON code of 200, it closes the loading
 * dialog and maps the data object to a Song. It then shows the song's details in an AlertDialog
 * whose icon is the loaded cover, or a default note when there is none. Any other status or code
 * puts the loading dialog in its failure state and toasts the loading_fail text with the status or
 * the server's msg.
 */
package com.valrerel.musicplayer.utils;

import com.google.gson.JsonParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.listeners.DialogDismissListener;
import app.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import loading.LoadingDialog;

public final class ShareSongHandler extends Handler {

    /**
     * Loading dialog shown while the request runs; this handler either dismisses it or calls
     * showFailure on it.
     */
    public final LoadingDialog callback;
    public final Context context;
    /**
     * The shared-song entry handed to the add-to-list button, not the Song parsed from the reply.
     */
    public final Data.ShareServerSong song;

    public ShareSongHandler(Looper looper, LoadingDialog callback, Context context, Data.ShareServerSong song) {
        super(looper);
        this.callback = callback;
        this.context = context;
        this.song = song;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg1 is checked first, so msg.obj only reaches the JSON parser when the status is 200.
        if (msg.arg1 == 200) {

            JsonObject link = JsonParser.parseString((String) msg.obj).getAsJsonObject();
            if (link.get("code").getAsInt() == 200) {
                callback.dismiss();
                // Gson maps the data object, turned back into a string, onto the Song fields.
                Song replica = (Song) new Gson().fromJson(link.get("data").toString(), Song.class);
                // When this returns null, the default music-note icon is used below.
                Bitmap cover = MediaFileUtils.loadAlbumCover(null, replica.getCover(), null);

                // The bitrate line is size divided by duration, then by 1.024: a size of 4096000
                // and a duration of 256000 give 16 / 1.024 = 15.625. The cover line is added only
                // when getCover() is non-null.
                AlertDialog.Builder dialog = new AlertDialog
                        .Builder(context)
                        .setTitle(replica.getSongTitle() + " - " + replica.getArtistName())
                        .setMessage(context.getString(R.string.title_name)
                                + replica.getSongTitle()
                                + "\n"
                                + context.getString(R.string.title_artist)
                                + replica.getArtistName()
                                + "\n"
                                + context.getString(R.string.title_album)
                                + replica.getAlbumName()
                                + "\n"
                                + context.getString(R.string.title_duration)
                                + MediaFileUtils.formatDuration(replica.getSongDuration())
                                + "\n"
                                + context.getString(R.string.title_bitrate)
                                + replica.getSize() / replica.getSongDuration() / 1.024
                                + "Kbps"
                                + "\n"
                                + context.getString(R.string.title_mimetype)
                                + replica.getType()
                                + "\n"
                                + context.getString(R.string.file_size)
                                + ConvertUtils.byte2FitMemorySize(replica.getSize(), 3)
                                + "\n"
                                + context.getString(R.string.title_path)
                                + replica.getSongPath()
                                + "\n"
                                + context.getString(R.string.title_lyric)
                                + replica.getLyricPath()
                                + (replica.getCover() == null ? "" : "\n" + context.getString(R.string.title_cover) + replica.getCover()))
                        .setNeutralButton(R.string.item_menu_add_to_list, new DialogActionListener(context, song, 4))
                        .setPositiveButton(R.string.confirm, new DialogDismissListener(12));
                if (cover == null) {
                    dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.baseline_music_note_24));
                } else {
                    dialog.setIcon(new BitmapDrawable(context.getResources(), cover));
                }
                dialog.create().show();

            } else {
                // The server answered but reported a failure, so the toast appends the body's msg
                // in parentheses.
                callback.showFailure();
                Toast.makeText(context, AppUtils.getResourceStringOrDefault(R.string.loading_fail) + "(" + link.get("msg").getAsString() + ")", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Status other than 200: the toast shows it, for example a 404 gives the loading_fail
            // text followed by (404).
            callback.showFailure();
            Toast.makeText(context, AppUtils.getResourceStringOrDefault(R.string.loading_fail) + "(" + msg.arg1 + ")", Toast.LENGTH_SHORT).show();
        }
    }
}
