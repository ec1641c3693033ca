/*
 * Handles one dialog button whose behaviour is picked by an action code fixed at construction,
 * with the untyped detail object cast to whatever that action needs. The codes copy an error's
 * text, save a bitmap into the shared Pictures collection, open the add-to-list dialog for a song,
 * copy a metadata title line, or offer matching server song lists for a share. Any other code
 * encodes the text in DialogUtils.inputField and shows it in a registration dialog. Only the
 * error-text branch dismisses the clicked dialog itself.
 */
package com.valrerel.musicplayer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;

import auth.AuthHelper;
import app.listeners.DialogDismissListener;
import app.playback.SongListStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 按 action 处理对话框按钮的点击
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. detail must have the type that branch casts to, or the cast
     * throws ClassCastException.
     */
    public final int action;
    public final Context context;
    public final Object detail;

    public DialogActionListener(Context context, Object detail, int action) {
        this.action = action;
        this.context = context;
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases are matched by value, not order: 0 is error text, 2 a song, 3 metadata, 1 a
        // bitmap, 4 a share, and anything else the registration code.
        switch (action) {
            case 0:
                // detail must be a Throwable. Its toString gives the class name followed by the
                // message, if there is one.
                AuthHelper.copyText(context, ((Throwable) detail).toString());
                dialog.dismiss();
                break;
            case 2:
                DialogUtils.showAddToListDialog(context, (Song) detail);
                break;
            case 3:
                final Data.Metadata metadata = (Data.Metadata) detail;
                // Title "Intro" and artist "Band" are copied as "Intro - Band".
                AuthHelper.copyText(context, metadata.title + " - " + metadata.artist);
                break;
            case 1:
                Bitmap bitmap = (Bitmap) detail;
                // The app name becomes the subfolder under Pictures on both save paths.
                final String appName = context.getString(R.string.app_name);
                // A null bitmap skips both save paths and drops to the failure toast at the end of
                // the case.
                if (bitmap != null) {
                    // Android 10 (API 29) and later write through MediaStore. Older versions write
                    // a file directly and then ask the media scanner to index it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Uri imageCollection;
                        // Falls back to the internal image collection when shared storage is not
                        // mounted.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            imageCollection = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                        }
                        ContentValues values = new ContentValues();
                        // Naming the file by the current time in milliseconds gives repeated saves
                        // distinct names.
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + appName;
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation);
                        // IS_PENDING 1 hides the row from other apps until the JPEG is written. It
                        // is cleared to 0 after compression.
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                        // insert can return null. In that case nothing is written and the failure
                        // toast is shown.
                        Uri uri = context.getContentResolver().insert(imageCollection, values);
                        if (uri != null) {
                            OutputStream outputStream = null;
                            try {
                                outputStream = context.getContentResolver().openOutputStream(uri);
                                // Quality 100 is the top of the 0 to 100 JPEG scale.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                values.clear();
                                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                                context.getContentResolver().update(uri, values, null, null);
                                Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
                                // Returning here skips the failure toast at the end of the case,
                                // while the finally block still closes the stream.
                                return;
                            } catch (Exception e) {
                                // On any error the half-made row is deleted so no empty pending
                                // entry stays in the collection. Control then falls through to the
                                // failure toast.
                                context.getContentResolver().delete(uri, null, null);
                                e.printStackTrace();
                            } finally {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The target path is Pictures/<app name>/<millis>.jpg on shared storage.
                        File file = new File(dir, appName + File.separator + System.currentTimeMillis() + ".jpg");
                        boolean state = false;
                        OutputStream outputStream = null;
                        try {
                            // Parent folders are created first because FileOutputStream does not
                            // create missing directories.
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }
                            outputStream = new BufferedOutputStream(new FileOutputStream(file));
                            state = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            // The bitmap is recycled after writing, so this branch consumes it and
                            // it must not be drawn again afterwards.
                            if (!bitmap.isRecycled()) bitmap.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (outputStream != null) outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The scan runs whether or not the write succeeded.
                        MediaScannerConnection.scanFile(context,
                                new String[]{file.getAbsolutePath()},
                                new String[]{"image/*"}, new MediaScanListener());
                        // Success depends only on compress returning true. An IOException leaves
                        // state false and leads to the failure toast.
                        if (state) {
                            Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
                break;
            case 4: { // 分享歌曲
                final Data.ShareServerSong share = (Data.ShareServerSong) detail;
                ServerSongShareClick conf = new ServerSongShareClick(context, share);
                DialogDismissListener canc = new DialogDismissListener(16);
                ArrayList<String> listList = new ArrayList<>();
                // Only kind-3 lists whose URL contains share.s are offered. For example, share.s
                // "ab12" matches a list whose URL holds "ab12" anywhere.
                for (final Data.SongList songList : (List<Data.SongList>) SongListStore.getSongLists()) {
                    if (songList.getKind() == 3 && songList.getUrl().contains(share.s)) {
                        listList.add(songList.getName());
                    }
                }
                // When no list matches, an empty array is passed on as-is.
                String[] lists = listList.toArray(new String[0]);
                // The %s placeholder in the menu label is removed so the title reads without a
                // song name.
                DialogUtils.showListDialog(context, context.getString(R.string.item_menu_add_s_to_list).replace("%s", ""),
                        lists, context.getString(R.string.confirm), context.getString(R.string.cancel), conf, canc);
                break;
            }
            default:
                // Every action value outside 0 to 4 lands here, so detail must then be a
                // ResultCallback.
                final ResultCallback callback = (ResultCallback) detail;
                // The code shown is UserSession.encode applied to the text the user typed into
                // DialogUtils.inputField.
                final String hash = UserSession.encode(DialogUtils.inputField.getText().toString());
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.copyToRegister);
                builder.setMessage(hash);
                // Because the dialog is not cancelable, it closes only through one of its three
                // buttons.
                builder.setCancelable(false);
                builder.setIcon(R.drawable.round_account_circle_24);
                // The neutral and positive buttons carry the same hash and differ only by action 0
                // or 1. The negative button hands callback to a ResultCallbackListener with action
                // 2.
                builder.setNeutralButton(R.string.send_by_feedback, new RegisterCodeListener(context, hash, 0));
                builder.setPositiveButton(R.string.copy, new RegisterCodeListener(context, hash, 1));
                builder.setNegativeButton(R.string.cancel, new ResultCallbackListener(context, callback, 2));
                builder.show();
                break;
        }
    }
}
