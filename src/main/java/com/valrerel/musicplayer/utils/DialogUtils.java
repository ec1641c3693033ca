package com.valrerel.musicplayer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.WebviewActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.views.RadioButton;

import app.playback.Cancelable;
import app.playback.SongListStore;
import auth.AuthHelper;
import loading.LoadingDialog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs. The static fields hold what the dialog parts (watchers, source tabs, buttons)
 * and the callers read back.
 */
public final class DialogUtils {
    /**
     * The open custom dialog: the song-list editor, the song editor, or a caller's own (the server
     * dialog of SettingsFragment). DismissListener, ButtonClickListener and ScanQrClickListener close it.
     */
    public static AlertDialog dialog;
    /**
     * The open QR dialog; DialogButtonClick closes it.
     */
    public static AlertDialog actionDialog;
    /**
     * The text field of the last input dialog.
     */
    public static EditText inputField;
    /**
     * The song list edited in the song-list editor: the text watchers and source tabs write into it,
     * a scanned link is put into it before the editor is opened again.
     */
    public static Data.SongList current;
    /**
     * The song edited in the song editor (a copy); its listener gets it on confirm.
     */
    public static Song editingSong;
    /**
     * Name of the song list chosen in the last list dialog.
     */
    public static String currentListName;
    /**
     * Field of the song editor that a file pick fills: the callback of the edit launcher sets its
     * text to the path of the picked file.
     */
    public static EditText pickTarget;

    /**
     * Tab of the song-list editor for each list kind (see views.RadioButton for the other way).
     */
    private static final int[] TAB_OF_KIND = {0, 1, 3, 2, 5, 4, 6, 7};

    /**
     * Not shown yet: the caller shows it and later reports success or failure on it.
     */
    public static LoadingDialog createLoadingDialog(Context context, String loadingText, String successText, String failureText) {
        return new LoadingDialog(context, loadingText, successText, failureText);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, listener)
                .show();
    }

    /**
     * Must be answered with one of the two buttons.
     */
    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, confirmListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .show();
    }

    /**
     * A null neutral text leaves the neutral button out.
     */
    public static void showConfirmDialog(Context context, String title, String message, int icon,
                                         String confirm, String cancel, String neutral,
                                         DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(confirm, confirmListener)
                .setNegativeButton(cancel, cancelListener);
        if (neutral != null) {
            builder.setNeutralButton(neutral, neutralListener);
        }
        builder.show();
    }

    /**
     * The field starts with text; the listeners read it from inputField.
     */
    public static void showInputDialog(Context context, String title, String text, int icon,
                                       String confirm, String cancel, String neutral,
                                       DialogInterface.OnClickListener confirmListener,
                                       DialogInterface.OnClickListener cancelListener,
                                       DialogInterface.OnClickListener neutralListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        inputField = (EditText) view.findViewById(R.id.dialogInput);
        inputField.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(icon)
                .setView(view)
                .setPositiveButton(confirm, confirmListener)
                .setNegativeButton(cancel, cancelListener);
        if (neutral != null) {
            builder.setNeutralButton(neutral, neutralListener);
        }
        builder.show();
    }

    /**
     * The first item starts chosen; the chosen item is kept in currentListName.
     */
    public static void showListDialog(Context context, String title, String[] items, String confirm, String cancel,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener) {
        // With no items, nothing is chosen (-1) and currentListName is null when the confirm
        // listener runs.
        currentListName = items.length > 0 ? items[0] : null;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, items.length > 0 ? 0 : -1, (d, which) -> currentListName = items[which])
                .setPositiveButton(confirm, confirmListener)
                .setNegativeButton(cancel, cancelListener)
                .show();
    }

    /**
     * The QR code with the action's two buttons (confirm; cancel runs onDismiss) and a plain close.
     */
    public static void showQr(Context context, Bitmap qrCode, String title, DialogAction action) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_qr, null);
        ((TextView) view.findViewById(R.id.qrTitle)).setText(title);
        ((ImageView) view.findViewById(R.id.qrImage)).setImageBitmap(qrCode);
        Button confirm = (Button) view.findViewById(R.id.qrConfirm);
        confirm.setText(action.getConfirmText());
        // DialogButtonClick tells the buttons apart by number: 1 confirm, 2 cancel, 0 close.
        confirm.setOnClickListener(new DialogButtonClick(action, 1));
        Button cancel = (Button) view.findViewById(R.id.qrCancel);
        cancel.setText(action.getCancelText());
        cancel.setOnClickListener(new DialogButtonClick(action, 2));
        view.findViewById(R.id.qrClose).setOnClickListener(new DialogButtonClick(action, 0));
        // Kept in actionDialog so DialogButtonClick can close it. A later QR dialog replaces the
        // reference.
        actionDialog = new AlertDialog.Builder(context).setView(view).create();
        actionDialog.show();
    }

    /**
     * The song-list editor: name, summary and the source tabs, each tab showing the fields its kind
     * needs (link, cookies, WebDAV user and password). kind picks the first tab; when editing, the
     * other tabs are disabled. The server tab shows only while the own server is in use. The
     * listener gets the edited copy of songList.
     */
    public static void showSongListDialog(Context context, Data.SongList songList, int kind, boolean editing,
                                          ActivityResultLauncher scanLauncher, SongListActionListener listener) {
        // The editor works on a copy, so cancelling leaves songList untouched. The watchers write
        // into current.
        current = new Data.SongList(songList);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_song_list, null);
        View urlLayout = view.findViewById(R.id.songListUrlLayout);
        EditText name = (EditText) view.findViewById(R.id.songListName);
        EditText summary = (EditText) view.findViewById(R.id.songListSummary);
        EditText url = (EditText) view.findViewById(R.id.songListUrl);
        EditText cookies = (EditText) view.findViewById(R.id.songListCookies);
        EditText user = (EditText) view.findViewById(R.id.songListUser);
        EditText pass = (EditText) view.findViewById(R.id.songListPass);
        RadioButton[] tabs = {
                (RadioButton) view.findViewById(R.id.tabNormal), (RadioButton) view.findViewById(R.id.tabFolder),
                (RadioButton) view.findViewById(R.id.tabServer), (RadioButton) view.findViewById(R.id.tabWeb),
                (RadioButton) view.findViewById(R.id.tabWebdav), (RadioButton) view.findViewById(R.id.tabNetease),
                (RadioButton) view.findViewById(R.id.tabBilibili), (RadioButton) view.findViewById(R.id.tabQQ)};
        for (int i = 0; i < tabs.length; i++) {
            // Each tab knows its own index and the fields it shows or hides.
            tabs[i].setTabBinding(new SourceTabViews(i, urlLayout, cookies, user, pass));
        }
        // TAB_OF_KIND turns the list kind into a tab index. For example, kind 2 gives tab 3 (web)
        // and kind 3 gives tab 2 (server). kind must be 0–7, or the lookup throws.
        RadioButton first = tabs[TAB_OF_KIND[kind]];
        first.setChecked(true);
        // Lays out the fields of the first tab as a click on it would.
        first.applyClickAction();
        for (RadioButton tab : tabs) {
            // When editing, the kind of the list cannot be changed.
            if (editing && tab != first) {
                tab.setEnabled(false);
            }
        }
        // The server tab stays when it is the first tab, so a server list can still be edited
        // after the server is switched off.
        if (first != tabs[2] && !AppPreferences.prefs.getBoolean("isUseServer", false)) {
            tabs[2].setVisibility(View.GONE);
        }
        // The author part (" ◎author") stays out of the field, so editing the name keeps the author.
        name.setText(current.getName().split(" ◎")[0]);
        summary.setText(current.getSummary());
        url.setText(current.getUrl());
        cookies.setText(current.getCookies());
        user.setText(current.getUser());
        pass.setText(current.getPass());
        name.addTextChangedListener(new NameTextWatcher());
        summary.addTextChangedListener(new SummaryWatcher());
        url.addTextChangedListener(new UrlWatcher());
        cookies.addTextChangedListener(new CookiesWatcher());
        user.addTextChangedListener(new UserWatcher());
        pass.addTextChangedListener(new PassWatcher());
        view.findViewById(R.id.songListHelp).setOnClickListener(new PlaylistHelpClickListener(context, 0));
        View scan = view.findViewById(R.id.songListScan);
        if (scanLauncher == null) {
            scan.setVisibility(View.GONE);
        } else {
            scan.setOnClickListener(new ScanQrClickListener(scanLauncher, 1));
        }
        // Kept in dialog so ScanQrClickListener and the others can close it. Confirm hands over
        // the edited copy, not songList.
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.confirm, (d, which) -> listener.handleSongList(current))
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel())
                .create();
        dialog.show();
    }

    /**
     * The song editor (path, title, artist, album, lyric and cover paths) on a copy of song. With a
     * launcher, the lyric and cover fields get a pick button. The listener gets the edited copy.
     */
    public static void showEditDialog(Context context, Song song, ActivityResultLauncher<Intent> launcher, SongListener listener) {
        // A copy, so cancel leaves song as it was.
        editingSong = new Song(song);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_song_edit, null);
        EditText[] fields = {
                (EditText) view.findViewById(R.id.songEditPath), (EditText) view.findViewById(R.id.songEditTitle),
                (EditText) view.findViewById(R.id.songEditArtist), (EditText) view.findViewById(R.id.songEditAlbum),
                (EditText) view.findViewById(R.id.songEditLyric), (EditText) view.findViewById(R.id.songEditCover)};
        String[] values = {editingSong.getSongPath(), editingSong.getSongTitle(), editingSong.getArtistName(),
                editingSong.getAlbumName(), editingSong.getLyricPath(), editingSong.getCover()};
        // fields and values share one order. The index tells FieldTextWatcher which part of
        // editingSong to write, and pick buttons rely on 4 being the lyric and 5 the cover.
        for (int i = 0; i < fields.length; i++) {
            // A new Song holds the text "null" in its empty fields.
            fields[i].setText(values[i] == null || values[i].equals("null") ? "" : values[i]);
            fields[i].addTextChangedListener(new FieldTextWatcher(i));
        }
        View pickLyric = view.findViewById(R.id.songEditPickLyric);
        View pickCover = view.findViewById(R.id.songEditPickCover);
        if (launcher == null) {
            pickLyric.setVisibility(View.GONE);
            pickCover.setVisibility(View.GONE);
        } else {
            pickLyric.setOnClickListener(v -> {
                // Set before launching, so the launcher's callback fills the field whose button
                // was pressed.
                pickTarget = fields[4];
                launcher.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
            });
            pickCover.setOnClickListener(v -> {
                pickTarget = fields[5];
                launcher.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
            });
        }
        view.findViewById(R.id.songEditHelp).setOnClickListener(new PlaylistHelpClickListener(context, 1));
        // ButtonClickListener: 0 confirm, 1 cancel.
        view.findViewById(R.id.songEditConfirm).setOnClickListener(new ButtonClickListener(listener, 0));
        view.findViewById(R.id.songEditCancel).setOnClickListener(new ButtonClickListener(listener, 1));
        dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
    }

    /**
     * Picks a song list (any kind but web lists) and adds the song to it in the background.
     */
    public static void showAddToListDialog(Context context, Song song) {
        ArrayList<String> names = new ArrayList<>();
        for (Data.SongList songList : (List<Data.SongList>) SongListStore.getSongLists()) {
            // Lists of kind 2 cannot take songs and are not offered.
            if (songList.getKind() != 2) {
                names.add(songList.getName());
            }
        }
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        // "%s" becomes the quoted title; a title Foo gives "Foo" inside the text.
        showListDialog(context, context.getString(R.string.item_menu_add_s_to_list).replace("%s", "\"" + song.getSongTitle() + "\""),
                names.toArray(new String[0]), context.getString(R.string.confirm), context.getString(R.string.cancel),
                new LoadSongsClickListener(context, songs), null);
    }

    /**
     * Removes songs (paths) from a list, or with the neutral button also deletes their files.
     */
    public static void showDeleteSongsDialog(Context context, Data.SongList songList, ArrayList<String> paths, Cancelable callback) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirmDelete)
                .setIcon(R.drawable.round_delete_forever_24)
                .setMessage("确定从\"" + songList.getName() + "\"中移除" + paths.size() + "首歌曲吗？")
                .setPositiveButton("移除", new RemoveSongsClickListener(context, songList, paths, callback))
                .setNeutralButton("同时删除文件", new RemoveAndDeleteSongsClickListener(context, songList, paths, callback))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the files at paths. From Android 11 on, files known to the media store are deleted
     * through the system's confirmation (launcher, whose callback reloads); otherwise they are
     * deleted here and the callback runs (cancel when a file could not be deleted).
     */
    public static void showDeleteDialog(Context context, ActivityResultLauncher<IntentSenderRequest> launcher,
                                        ArrayList<String> paths, Cancelable callback) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirmDelete)
                .setIcon(R.drawable.round_delete_forever_24)
                .setMessage("确定删除" + paths.size() + "个文件吗？此操作不可撤销。")
                .setPositiveButton(R.string.confirm, (d, which) -> deleteFiles(context, launcher, paths, callback))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void deleteFiles(Context context, ActivityResultLauncher<IntentSenderRequest> launcher,
                                    List<String> paths, Cancelable callback) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Finds each path's media-store id. A path with no store entry adds no Uri.
            try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                }
            }
        }
        // From Android 11, when at least one path is in the store, only those entries go into the
        // system's delete request. The launcher's callback then takes over, and callback is not
        // called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !uris.isEmpty()) {
            launcher.launch(new IntentSenderRequest.Builder(MediaStore.createDeleteRequest(resolver, uris).getIntentSender()).build());
            return;
        }
        // deleted stays true only if every file went. With &= every path is still tried after a
        // failure, e.g. when the second of three fails, the third is still deleted.
        boolean deleted = true;
        for (String path : paths) {
            deleted &= new File(path).delete();
        }
        // Store entries are removed whether or not the file deletes succeeded.
        for (Uri uri : uris) {
            resolver.delete(uri, null, null);
        }
        // callback gets exactly one call: execute or cancel.
        if (deleted) {
            callback.execute();
        } else {
            callback.cancel();
        }
    }

    /**
     * Tags and file data of the song at path, with a button that copies "title - artist".
     */
    public static void showSongInfo(Context context, String path) {
        Data.Metadata metadata = MediaFileUtils.getLocalMetadata(path, null);
        // metadata.duration must be a number string, or parseLong throws before the dialog is
        // shown.
        String message = context.getString(R.string.title_name) + metadata.title + "\n"
                + context.getString(R.string.title_artist) + metadata.artist + "\n"
                + context.getString(R.string.title_album) + metadata.album + "\n"
                + context.getString(R.string.title_duration) + MediaFileUtils.formatDuration(Long.parseLong(metadata.duration)) + "\n"
                + context.getString(R.string.title_bitrate) + metadata.bitrate + "\n"
                + context.getString(R.string.title_mimetype) + metadata.mimetype + "\n"
                + context.getString(R.string.file_size) + metadata.sizeByte + "\n"
                + context.getString(R.string.title_path) + path;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.fileInfo)
                .setMessage(message)
                .setNeutralButton(R.string.copy, new DialogActionListener(context, metadata, 3))
                .setPositiveButton(R.string.confirm, null);
        // Without a cover, the icon is the note drawable.
        Bitmap cover = MediaFileUtils.loadAlbumCover(null, path, null);
        if (cover == null) {
            builder.setIcon(R.drawable.baseline_music_note_24);
        } else {
            builder.setIcon(new BitmapDrawable(context.getResources(), cover));
        }
        builder.show();
    }

    /**
     * Shares a song as a QR code: a song of the own server as "BMSS:" (same rule as sharing a server
     * list), any other song as "BMWS:" with the song itself.
     */
    public static void shareSong(Context context, Song song) {
        Data.ServerSettings settings = AppPreferences.getServerSettings();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String shareData;
        int type;
        if (song.getSongPath().contains(settings.url) && settings.token.length() == 32) {
            shareData = "BMSS:" + gson.toJson(new Data.ShareServerSong(song.getSongPath(), settings.token));
            type = 1;
        } else {
            shareData = "BMWS:" + gson.toJson(song);
            type = 0;
        }
        // IndexedCopyItem gets the type: 1 for a server song, 0 for any other song.
        showQr(context, AuthHelper.createQrCode(shareData), "扫描二维码获取歌曲", new IndexedCopyItem(context, shareData, type));
    }

    public static void showSaveImageDialog(Context context, Bitmap bitmap, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogActionListener(context, bitmap, 1))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The exception's text, with a button that copies it.
     */
    public static void showExceptionDialog(Context context, Exception e) {
        new AlertDialog.Builder(context)
                .setTitle("出错了")
                .setIcon(R.drawable.round_error_outline_24)
                .setMessage(e.toString())
                .setNeutralButton(R.string.copy, new DialogActionListener(context, e, 0))
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    /**
     * inApp: in WebviewActivity (fun 0); otherwise in the browser.
     */
    public static void openUrl(Context context, String url, boolean inApp) {
        if (inApp) {
            Intent intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("fun", 0);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else {
            // ACTION_VIEW throws ActivityNotFoundException when no app can open the URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * GETs url and hands the body (or the failure) to the callback on the main thread.
     */
    public static void request(Activity activity, String url, callbacks.ResultCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback gets either a String body or an IOException, always on the UI
                // thread, so it must check which one it got.
                activity.runOnUiThread(() -> callback.onResult(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed in every path. The text is read before switching threads,
                // since the body is closed once this block ends.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        String text = body.string();
                        activity.runOnUiThread(() -> callback.onResult(text));
                    } else {
                        // A status outside 200–299 is reported as an IOException such as "HTTP
                        // 404".
                        IOException e = new IOException("HTTP " + response.code());
                        activity.runOnUiThread(() -> callback.onResult(e));
                    }
                } catch (IOException e) {
                    activity.runOnUiThread(() -> callback.onResult(e));
                }
            }
        });
    }
}
