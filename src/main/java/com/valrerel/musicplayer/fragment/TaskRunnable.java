/*
 * Carries out one of three background jobs, selected by mode. Each job reports progress or its
 * result to the handler through Message fields. Mode 0 moves extracted audio, lyric and image
 * files into a cache folder and reports per-file progress in arg1 and arg2. Mode 1 uploads a song
 * list and reports success or failure in arg2. Any other mode adds selected songs to the current
 * list, with different handling for each list kind, and reports the outcome in arg1 as 0 for
 * success or 1 for failure.
 */
package com.valrerel.musicplayer.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;

import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;
import com.valrerel.musicplayer.utils.SongTaskCallback;
import com.valrerel.musicplayer.utils.UploadTaskManager;

import app.playback.SongListStore;
import codec.TaskResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TaskRunnable implements Runnable {
    public final Handler handler;
    /**
     * The meaning of these depends on mode: the cache folder and the extracted folder for mode 0,
     * a song list and a TaskResult array for mode 1, and for other modes only extra is read, as
     * the selected songs.
     */
    public final Object data, extra;
    public final int mode;
    public TaskRunnable(Object data, Object extra, Handler handler, int mode) {
        this.mode = mode;
        this.data = data;
        this.extra = extra;
        this.handler = handler;
    }
    @Override
    public final void run() {
        int i, n;
        Message msg;
        switch (mode) {
            case 0 -> {
                final var handler = this.handler;
                final var cacheFolder = (String) data;
                final var extractedFolder = (String) extra;
                // The target subfolders are created first, so that each move below has an existing
                // destination directory.
                com.blankj.utilcode.util.FileUtils.createOrExistsDir(cacheFolder+"/audio");
                com.blankj.utilcode.util.FileUtils.createOrExistsDir(cacheFolder+"/lrc");
                com.blankj.utilcode.util.FileUtils.createOrExistsDir(cacheFolder+"/image");
                var audioFiles = com.blankj.utilcode.util.FileUtils.listFilesInDir(
                        extractedFolder+"/audio"
                );
                var lrcFiles = com.blankj.utilcode.util.FileUtils.listFilesInDir(
                        extractedFolder+"/lrc"
                );
                var imageFiles = com.blankj.utilcode.util.FileUtils.listFilesInDir(
                        extractedFolder+"/image"
                );
                // removeIf drops every file that the matching FileTypeFilter accepts, and only the
                // remaining files are moved and counted.
                audioFiles.removeIf(new FileTypeFilter(2));
                lrcFiles.removeIf(new FileTypeFilter(3));
                imageFiles.removeIf(new FileTypeFilter(4));
                final var total = audioFiles.size()
                        + lrcFiles.size()
                        + imageFiles.size();
                n = 0;
                msg = new Message();
                // A total of 0 is reported as arg2 = -1, so the handler can tell that there was
                // nothing to import.
                if (total == 0) {
                    msg.arg2 = -1;
                    handler.sendMessage(msg);
                }
                else {
                    // The protocol uses arg2: -1 for nothing found, a positive total for progress
                    // with arg1 as the running count, and 0 for finished. For example, 2 audio
                    // files and 1 lyric file give (1,3), (2,3), (3,3) and then arg2 = 0.
                    msg.arg2 = total;
                    for (i = 0; i < audioFiles.size(); i++) {
                        com.blankj.utilcode.util.FileUtils.move(
                                audioFiles.get(i),
                                new File(cacheFolder+"/audio",
                                        audioFiles.get(i).getName()));
                        n++;
                        msg.arg1 = n;
                        msg.arg2 = total;
                        handler.sendMessage(msg);
                        // A fresh Message is created after each send, because a queued Message
                        // belongs to the handler and must not be changed or sent again.
                        msg = new Message();
                    }
                    for (i = 0; i < lrcFiles.size(); i++) {
                        com.blankj.utilcode.util.FileUtils.move(
                                lrcFiles.get(i),
                                new File(cacheFolder+"/lrc",
                                        lrcFiles.get(i).getName()));
                        n++;
                        msg.arg1 = n;
                        msg.arg2 = total;
                        handler.sendMessage(msg);
                        msg = new Message();
                    }
                    for (i = 0; i < imageFiles.size(); i++) {
                        com.blankj.utilcode.util.FileUtils.move(
                                imageFiles.get(i),
                                new File(cacheFolder+"/image",
                                        imageFiles.get(i).getName()));
                        n++;
                        msg.arg1 = n;
                        msg.arg2 = total;
                        handler.sendMessage(msg);
                        msg = new Message();
                    }
                    // The final message carries arg2 = 0, which marks completion, since every
                    // progress message carries a positive total.
                    msg.arg2 = 0;
                    handler.sendMessage(msg);
                }
            }
            case 1 -> {
                final var handler = this.handler;
                var songList = (Data.SongList) data;
                var results = (TaskResult[]) extra;
                msg = new Message();
                try {
                    // Any "|" in the stored URL is replaced with "/" before the upload, and the
                    // first TaskResult's data has to be the list of songs.
                    SongListStore.uploadList(handler, songList.getName(), songList.getUrl().replace("|", "/"), (List<Song>) results[0].data);
                } catch (Exception e) {
                    // A failure is reported with arg2 = -1 and the exception placed in obj, and
                    // the early return stops the success message from also being sent.
                    msg.arg2 = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                    return;
                }
                msg.arg2 = 0;
                handler.sendMessage(msg);
            }
            default -> {
                final var handler = this.handler;
                final var selectedSongs = (List<Song>) extra;
                try {
                    // The ids of songs that are already on the server are gathered here for a
                    // single addSongs call in the server-playlist branch.
                    ArrayList ids = new ArrayList();
                    var settings = AppPreferences.getServerSettings();
                    // Throws if the current list is missing from songListMap, and that is reported
                    // through the catch as arg1 == 1.
                    int kind = ((Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName)).getKind();
                    if (kind == 0) {
                        // local list: store the songs directly
                        SongListStore.addSongsToList(DialogUtils.currentListName, selectedSongs);
                    }
                    else if (kind == 1) {
                        // folder list: copy the audio files into the folder
                        for (Song song : selectedSongs) {
                            if (FileUtils.isFileExists(song.getSongPath())) {
                                // Local files keep their own extension. For example "AC/DC - T: R"
                                // with type mp3 becomes "ACDC - T R.mp3" once the characters that
                                // are not allowed in file names are removed.
                                String oldFileName = song.mArtist + " - " + song.mTitle + "." + song.getType();
                                String newFileName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(oldFileName).replaceAll(""); // strip invalid characters
                                FileUtils.copy(song.getSongPath(),
                                        ((Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName)).getUrl() + "/" + newFileName);
                                continue;
                            }
                            if (!MediaFileUtils.isAudioCached(song.getSongPath())) {
                                // This throw abandons the remaining songs, and the catch reports
                                // arg1 = 1. Files copied before it stay in the folder.
                                throw new RuntimeException("\u5728\u7ebf\u6b4c\u66f2\u8bf7\u5148\u7f13\u5b58");
                            }
                            String oldFileName = song.mArtist + " - " + song.mTitle;
                            String newFileName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(oldFileName).replaceAll(""); // strip invalid characters
                            // For a cached online song, the file is copied from its local cache
                            // path, and the target name gets no extension.
                            String audioCachePath = MediaFileUtils.getLocalAudioPath(song.getSongPath());
                            FileUtils.copy(audioCachePath,
                                    ((Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName)).getUrl() + "/" + newFileName);
                            // With a null callback, the lyric for the copied file is loaded
                            // without any follow-up step.
                            MediaFileUtils.loadLyric(((Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName)).getUrl()
                                    + "/" + newFileName, song, null);
                        }
                    }
                    else if (kind == 3) {
                        // server playlist: upload local files, collect ids of songs already on the server
                        for (Song song : selectedSongs) {
                            if (FileUtils.isFileExists(song.getSongPath())) {
                                // The upload endpoint comes from the playlist URL. For example
                                // "…/api/playlist?id=7" becomes "…/api/upload?id=7&token="
                                // followed by the token.
                                String uploadUrl = ((Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName))
                                        .getUrl().replace("/api/playlist?", "/api/upload?") + "&token="
                                        + AppPreferences.getServerSettings().token;
                                UploadTaskManager.addTask(new Data.Task(uploadUrl, DialogUtils.currentListName, song));
                                continue;
                            }
                            // A path under the server's base URL is already on the server, so only
                            // its song id is collected.
                            if (song.getSongPath().startsWith(settings.url)) {
                                ids.add(MediaFileUtils.getSongId(song.getSongPath()));
                                continue;
                            }
                            if (MediaFileUtils.isAudioCached(song.getSongPath())) {
                                String uploadUrl = ((Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName))
                                        .getUrl().replace("/api/playlist?", "/api/upload?") + "&token="
                                        + AppPreferences.getServerSettings().token;
                                String fileName = song.mArtist + " - " + song.mTitle;
                                String newFileName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(fileName).replaceAll(""); // strip invalid characters
                                String audioCachePath = MediaFileUtils.getLocalAudioPath(song.getSongPath());
                                String tempPath = PathUtils.getExternalAppCachePath() + "/" + newFileName;
                                // The cached audio is moved, not copied, into the app cache under
                                // the cleaned name. SongTaskCallback receives the original cache
                                // path along with the upload URL.
                                FileUtils.move(FileUtils.getFileByPath(audioCachePath),
                                        FileUtils.getFileByPath(tempPath));
                                MediaFileUtils.loadLyric(PathUtils.getExternalAppCachePath() + "/" + newFileName, song,
                                        new SongTaskCallback(song, uploadUrl, audioCachePath));
                            }
                        }
                        String url = settings.url;
                        String token = settings.token;
                        String playlistId = MediaFileUtils.getPlaylistId(
                                ((Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName)).getUrl());
                        // addSongs is called even when ids is empty, and a fresh main-looper
                        // handler, not this task's handler, receives its result.
                        NetworkUtils.addSongs(url, token, playlistId, ids, new Handler(Looper.getMainLooper()));
                    }
                    else if (kind == 5) {
                        // WebDAV list: queue uploads of local files with basic auth
                        for (Song song : selectedSongs) {
                            if (FileUtils.isFileExists(song.getSongPath())) {
                                var currentList = (Data.SongList) SongListStore.songListMap.get(DialogUtils.currentListName);
                                // The credentials are sent as Basic-style "user:pass" encoded in
                                // Base64.
                                String auth = Base64.encodeToString((currentList.getUser() + ":"
                                        + currentList.getPass()).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                // The target is "WEBDAV:" followed by the list URL, with one "/"
                                // added if needed. For example, list "host/dav" and path
                                // "/sdcard/a.mp3" give "WEBDAV:host/dav/a.mp3".
                                StringBuilder builder = new StringBuilder().append("WEBDAV:")
                                        .append(currentList.getUrl())
                                        .append(currentList.getUrl().endsWith("/") ? "" : "/");
                                String songPath = song.getSongPath();
                                // A blank path produces an empty file name, and a path with no
                                // separator is used as it is.
                                if (StringUtils.isSpace(songPath)) {
                                    songPath = "";
                                } else {
                                    int lastIndexOf = songPath.lastIndexOf(File.separator);
                                    if (lastIndexOf != -1) {
                                        songPath = songPath.substring(lastIndexOf + 1);
                                    }
                                }
                                String target = builder.append(songPath).toString();
                                UploadTaskManager.addTask(new Data.Task(target, auth, DialogUtils.currentListName, song));
                            }
                        }
                    }
                    // This is also reached for list kinds with no branch above, so those kinds
                    // report success without doing anything.
                    msg = Message.obtain();
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    msg = Message.obtain();
                    // Any exception, including a missing list or an uncached online song, is
                    // reported only as arg1 = 1, and the exception itself is not passed along.
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
