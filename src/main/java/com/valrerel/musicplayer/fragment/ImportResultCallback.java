/*
 * Receives activity results for the song list page, with the mode picking the kind of result.
 * Modes 0 and 1 take a folder picked from the document tree, and any other mode takes a barcode
 * scan. Mode 0 creates a new folder list named after fragment.editingSongList and scans the folder
 * into it; mode 1 scans the folder into the list named by fragment.listName. Scanned text is
 * routed by its prefix (BMSP:, BMWP:, BMSS:, BMWS:, BMWL:) or treated as an http(s) link. Prefixed
 * payloads are Gson JSON, and server requests go through NetworkUtils.getAsync to handlers on the
 * main looper.
 */
package com.valrerel.musicplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.UriUtils;
import com.google.gson.Gson;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.LoginQrHandler;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;
import com.valrerel.musicplayer.utils.UserSession;

import app.util.AppUtils;
import app.listeners.DialogDismissListener;
import loading.LoadingDialog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import app.playback.SongListStore;

public final class ImportResultCallback implements ActivityResultCallback {
    public final int mode;
    public final SongListFragment fragment;

    public ImportResultCallback(SongListFragment songListFragment, int i) {
        this.mode = i;
        this.fragment = songListFragment;
    }

    /**
     * URL-encodes a query value as UTF-8; a null value becomes the text "null" through
     * String.valueOf. UTF-8 is always available in Java, so the checked exception is wrapped in an
     * unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        SongListFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                ActivityResult activityResult = (ActivityResult) obj;
                // A cancelled picker leaves the fragment unchanged.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    // The result intent carries the tree URI chosen in the picker. The document
                    // URI of the tree's root is built from it so UriUtils can map it to a file
                    // path.
                    Uri data = activityResult.getData().getData();
                    Uri buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(data, DocumentsContract.getTreeDocumentId(data));
                    String searchName;
                    try {
                        // The primary storage prefix is rewritten, so /storage/emulated/0/Music
                        // becomes /sdcard/Music. If the URI cannot be mapped to a file, a toast is
                        // shown and nothing is created.
                        searchName = UriUtils.uri2File(buildDocumentUriUsingTree).getAbsolutePath().replace("/storage/emulated/0", "/sdcard");
                    } catch (Exception e) {
                        Toast.makeText(fragment.getContext(), R.string.folderCantRead, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The new list keeps the editing list's name and summary, has an empty second
                    // field and kind 1, and stores the folder path in the url slot, matching the
                    // argument order used when server lists are stored.
                    Data.SongList songList = new Data.SongList(fragment.editingSongList.getName(), "", fragment.editingSongList.getSummary(), 1, searchName, 0);
                    // A false result from addSongList is reported as a name already in use and
                    // skips the scan entirely.
                    if (SongListStore.addSongList(songList)) {
                        fragment.updateKindTabs();
                        fragment.showSongList(fragment.editingSongList.getName());
                        // Tabs and the list view are refreshed before the scan starts; the scan
                        // reports back through SongListActionCallback in mode 3.
                        SongListStore.scanFolder(fragment.getContext(), fragment.editingSongList.getName(), searchName, new SongListActionCallback(fragment, 3));
                    } else {
                        Toast.makeText(fragment.getContext(), R.string.listNameUsed, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            case 1:
                ActivityResult activityResult2 = (ActivityResult) obj;
                if (activityResult2.getResultCode() == Activity.RESULT_OK) {
                    Uri data2 = activityResult2.getData().getData();
                    Uri buildDocumentUriUsingTree2 = DocumentsContract.buildDocumentUriUsingTree(data2, DocumentsContract.getTreeDocumentId(data2));
                    String searchName2;
                    try {
                        searchName2 = UriUtils.uri2File(buildDocumentUriUsingTree2).getAbsolutePath().replace("/storage/emulated/0", "/sdcard");
                    } catch (Exception e) {
                        Toast.makeText(fragment.getContext(), R.string.folderCantRead, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Unlike mode 0, no list is created: the folder is scanned into the existing
                    // list fragment.listName, with callback mode 0.
                    SongListStore.scanFolder(fragment.getContext(), fragment.listName, searchName2, new SongListActionCallback(fragment, 0));
                }
                return;
            default:
                ScanIntentResult scanResult = (ScanIntentResult) obj;
                String contents = scanResult.getContents();
                // A cancelled scan gives null contents and nothing happens.
                if (contents != null) {
                    String trim = contents.trim();
                    // Whitespace is trimmed first, then one leading U+FEFF byte order mark is
                    // dropped so the prefix checks see the real first character.
                    if (trim.startsWith("\ufeff")) {
                        trim = trim.substring(1);
                    }
                    if (trim.startsWith("BMSP:")) {
                        // Every prefix is five characters long, so substring(5) leaves just the
                        // JSON body.
                        Data.ShareServerPlaylist sharePlaylist = (Data.ShareServerPlaylist) new Gson().fromJson(trim.substring(5), Data.ShareServerPlaylist.class);
                        // The share is only fetched from the server the user is logged into. Its s
                        // field must appear inside the stored server URL; otherwise the
                        // loginServerFirst text is shown with %s replaced by s.
                        if (!AppPreferences.getServerSettings().url.contains(sharePlaylist.s)) {
                            Toast.makeText(fragment.getContext(), fragment.getString(R.string.loginServerFirst).replace("%s", sharePlaylist.s), Toast.LENGTH_SHORT).show();
                        } else {
                            LoadingDialog showLoading = DialogUtils.createLoadingDialog(fragment.getContext(), fragment.getString(R.string.loading), fragment.getString(R.string.loading_success), fragment.getString(R.string.loading_fail));
                            showLoading.show();
                            // LoadingHandler in mode 1 receives the reply on the main looper and
                            // is handed the loading dialog shown above.
                            LoadingHandler handler = new LoadingHandler(fragment, Looper.getMainLooper(), showLoading, 1);
                            String url = AppPreferences.getServerSettings().url;
                            String token = AppPreferences.getServerSettings().token;
                            String str2 = encodeParam(sharePlaylist.l);
                            String str3 = encodeParam(sharePlaylist.u);
                            String str4 = encodeParam(sharePlaylist.p);
                            StringBuilder q = app.util.StringBuilders.of(url);
                            app.util.StringBuilders.append(q, url.endsWith("/") ? "" : "/", "api/listop?op=share&token=", token, "&by=");
                            app.util.StringBuilders.append(q, str3, "&id=", str2, "&secret=");
                            q.append(str4);
                            NetworkUtils.getAsync(q.toString(), null, handler);
                        }
                    } else {
                        boolean startsWith = trim.startsWith("BMWP:");
                        // The list actions host is passed to the song list dialog in both the BMWP
                        // and the plain link branches.
                        SongListActions songListHost = fragment.addListCallback;
                        if (startsWith) {
                            Data.ShareWebPlaylist sharePlaylist2 = (Data.ShareWebPlaylist) new Gson().fromJson(trim.substring(5), Data.ShareWebPlaylist.class);
                            // Any dialog already open in DialogUtils is dismissed first.
                            // DialogUtils.current holds the list the new dialog works on.
                            AppCompatDialog appCompatDialog = DialogUtils.dialog;
                            if (appCompatDialog != null) {
                                appCompatDialog.dismiss();
                            }
                            // The list is built from the share's n, s and u fields and opened in
                            // the same dialog as a scanned link.
                            DialogUtils.current = new Data.SongList(sharePlaylist2.n, sharePlaylist2.s, 2, sharePlaylist2.u, 0);
                            DialogUtils.showSongListDialog(fragment.getContext(), DialogUtils.current, 2, false, fragment.scanLauncher, songListHost);
                        } else if (trim.matches("^(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]+[\\S\\s]*")) {
                            AppCompatDialog appCompatDialog2 = DialogUtils.dialog;
                            if (appCompatDialog2 != null) {
                                appCompatDialog2.dismiss();
                            }
                            // An existing DialogUtils.current is reused and only its url replaced;
                            // a fresh SongList is made only when none is set.
                            if (DialogUtils.current == null) {
                                DialogUtils.current = new Data.SongList();
                            }
                            DialogUtils.current.setUrl(trim);
                            DialogUtils.showSongListDialog(fragment.getContext(), DialogUtils.current, 2, false, fragment.scanLauncher, songListHost);
                        } else if (trim.startsWith("BMSS:")) {
                            Data.ShareServerSong shareSong = (Data.ShareServerSong) new Gson().fromJson(trim.substring(5), Data.ShareServerSong.class);
                            Context context = fragment.getContext();
                            LoadingDialog showLoading2 = DialogUtils.createLoadingDialog(context, AppUtils.getResourceStringOrDefault(R.string.loading), AppUtils.getResourceStringOrDefault(R.string.loading_success), AppUtils.getResourceStringOrDefault(R.string.loading_fail));
                            showLoading2.show();
                            com.valrerel.musicplayer.utils.ShareSongHandler handler2 = new com.valrerel.musicplayer.utils.ShareSongHandler(Looper.getMainLooper(), showLoading2, context, shareSong);
                            String url2 = AppPreferences.getServerSettings().url;
                            String str5 = encodeParam(shareSong.u);
                            String id = encodeParam(shareSong.l);
                            StringBuilder q2 = app.util.StringBuilders.of(url2);
                            app.util.StringBuilders.append(q2, url2.endsWith("/") ? "" : "/", "api/sd?token=", str5, "&id=");
                            q2.append(id);
                            NetworkUtils.getAsync(q2.toString(), null, handler2);
                        } else if (trim.startsWith("BMWS:")) {
                            // A web song share carries the whole Song as JSON and is shown locally
                            // without any request.
                            Song song = (Song) new Gson().fromJson(trim.substring(5), Song.class);
                            Context context2 = fragment.getContext();
                            // Only the cover field is used to load the icon; a null bitmap falls
                            // back to the music note drawable.
                            Bitmap loadAlbumCover = MediaFileUtils.loadAlbumCover(null, song.getCover(), null);
                            // The bitrate line is size divided by duration divided by 1.024. A
                            // size of 3,200,000 and a duration of 25,000 give 128, then 125.0,
                            // printed as 125.0Kbps. The neutral button adds the song to a list
                            // through DialogActionListener in mode 2.
                            AlertDialog.Builder negativeButton = new AlertDialog.Builder(context2).setTitle(song.getSongTitle() + " - " + song.getArtistName()).setMessage(new StringBuilder().append(context2.getString(R.string.title_name)).append(song.getSongTitle()).append("\n").append(context2.getString(R.string.title_artist)).append(song.getArtistName()).append("\n").append(context2.getString(R.string.title_album)).append(song.getAlbumName()).append("\n").append(context2.getString(R.string.title_duration)).append(MediaFileUtils.formatDuration(song.getSongDuration())).append("\n").append(context2.getString(R.string.title_bitrate)).append(song.getSize().longValue() / song.getSongDuration() / 1.024d).append("Kbps\n").append(context2.getString(R.string.title_mimetype)).append(song.getType()).append("\n").append(context2.getString(R.string.file_size)).append(com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(song.getSize().longValue(), 3)).append("\n").append(context2.getString(R.string.title_path)).append(song.getSongPath()).append("\n").append(context2.getString(R.string.title_lyric)).append(song.getLyricPath()).append(song.getCover() != null ? "\n" + context2.getString(R.string.title_cover) + song.getCover() : "").toString()).setNeutralButton(R.string.item_menu_add_to_list, new com.valrerel.musicplayer.utils.DialogActionListener(context2, song, 2)).setPositiveButton(R.string.confirm, new DialogDismissListener(9));
                            if (loadAlbumCover == null) {
                                negativeButton.setIcon(ContextCompat.getDrawable(context2, R.drawable.baseline_music_note_24));
                            } else {
                                negativeButton.setIcon(new BitmapDrawable(context2.getResources(), loadAlbumCover));
                            }
                            negativeButton.create().show();
                        } else if (trim.startsWith("BMWL:")) {
                            // QR login is only checked for a logged-in user; anyone else gets a
                            // short toast and no request is sent.
                            if (!UserSession.loggedIn) {
                                Toast.makeText(fragment.getContext(), "仅限登录用户", Toast.LENGTH_SHORT).show();
                            } else {
                                Data.LoginQrContent loginContent = (Data.LoginQrContent) new Gson().fromJson(trim.substring(5), Data.LoginQrContent.class);
                                Context context = fragment.getContext();
                                LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(context, "二维码登录检测", "检测成功", "检测失败");
                                loadingDialog.show();
                                Data.ServerSettings settings = AppPreferences.getServerSettings();
                                // The builder is prepared with only a cancel button. It is handed
                                // to LoginQrHandler together with the loading dialog, the server
                                // settings and the scanned content.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("扫码登录").setIcon(R.mipmap.ic_launcher).setNegativeButton(R.string.cancel, new DialogDismissListener(11));
                                String str7 = settings.url;
                                String key = encodeParam(loginContent.key);
                                LoginQrHandler loginQrHandler = new LoginQrHandler(Looper.getMainLooper(), loadingDialog, builder, context, settings, loginContent);
                                StringBuilder q3 = app.util.StringBuilders.of(str7);
                                q3.append(str7.endsWith("/") ? "" : "/");
                                q3.append("api/loginQR?key=").append(key).append("&secret=scan&ts=").append(System.currentTimeMillis());
                                NetworkUtils.getAsync(q3.toString(), null, loginQrHandler);
                            }
                        } else {
                            // Unrecognised content is shown in a long toast after the
                            // title_scanResult text.
                            Context context = fragment.getContext();
                            StringBuilder q4 = app.util.StringBuilders.of(fragment.getString(R.string.title_scanResult));
                            q4.append(trim);
                            Toast.makeText(context, q4.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return;
        }
    }
}
