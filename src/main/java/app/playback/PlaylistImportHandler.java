/*
 * Applies the server's reply to a cloud playlist import. arg1 -1 means the connection failed, 200
 * means obj holds a JSON array of playlists, and anything else is an error status. On 200, saved
 * lists of kind 3 are matched to server playlists by their built URL. Matches are updated, new
 * playlists are added, and a name clash is settled by renaming the saved entry with a timestamp
 * suffix. Saved kind-3 lists the server no longer returns are deleted. Every branch cancels
 * SongListStore.rotateAnimator.
 */
package app.playback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.valrerel.musicplayer.fragment.SongListEnableCallback;
import com.valrerel.musicplayer.models.API;
import com.valrerel.musicplayer.models.Data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaylistImportHandler extends Handler {
        /**
         * url is the request address; playlist URLs are built from it up to its last slash.
         */
        public final LoadCallback callback;
        public final Activity activity;
        public final String url;

        public PlaylistImportHandler(Looper looper, SongListEnableCallback songListCallback, FragmentActivity fragmentActivity, String str) {
            super(looper);
            this.callback = songListCallback;
            this.activity = fragmentActivity;
            this.url = str;
        }

        @Override
        public final void handleMessage(Message message) {
            List<API.Playlist> list;
            super.handleMessage(message);
            if (message.arg1 == -1) {
                this.callback.onError();
                Toast.makeText(this.activity, "连接服务器失败", Toast.LENGTH_SHORT).show();
                SongListStore.rotateAnimator.cancel();
            } else if (message.arg1 == 200) {
                String jsonString = (String) message.obj;
                String url = this.url;

                Gson gson = new Gson();
                try {
                    // Data.apiListType gives Gson the element type for the array.
                    List<API.Playlist> songLists = gson.fromJson(jsonString, Data.apiListType);
                    list = songLists;
                    if (songLists != null) {
                        list=songLists;
                        // An empty array sets list to null, so it is reported as a parse failure,
                        // the same as a null result.
                        if(songLists.size()>0){
                            // Starts as every saved kind-3 list. Each one the server still returns
                            // is removed from it, and whatever is left at the end is deleted.
                            ArrayList<Data.SongList> arrayList = new ArrayList<>();

                            List<Data.SongList> savedImportedLists = SongListStore.getSongLists();
                            for (Data.SongList savedImportedList : savedImportedLists) {
                                if (savedImportedList.getKind() == 3) {
                                    arrayList.add(savedImportedList);
                                }
                            }
                                for (API.Playlist apiList : list) {
                                    // For example, a url ending ".../api/lists" with list_id 42
                                    // gives ".../api/playlist?id=42". A url with no slash makes
                                    // substring throw, which the catch reports as a failure.
                                    String str2 = url.substring(0, url.lastIndexOf("/")) + "/playlist?id=" + apiList.list_id;
                                    boolean songListAlreadySaved = false;
                                    if (arrayList.size() > 0) {

                                       for (Data.SongList savedImportedListData : arrayList) {
                                            // The matched entry is removed inside the for-each,
                                            // and the loop breaks at once, so iteration never
                                            // continues over the changed list.
                                            if (savedImportedListData.getUrl().equals(str2)) {

                                                songListAlreadySaved = true;
                                                arrayList.remove(savedImportedListData);
                                                // The saved entry is replaced by one carrying the
                                                // server's current name, author, summary and count.
                                                SongListStore.updateSongList(savedImportedListData, new Data.SongList(apiList.name, apiList.author, apiList.summary, 3, str2, apiList.count));
                                                break;
                                            }
                                        }

                                    }
                                    if (songListAlreadySaved) {
                                        continue;
                                    } else if (SongListStore.addSongList(new Data.SongList(apiList.name, apiList.author, apiList.summary, 3, str2, apiList.count))) {
                                        continue;
                                    } else {
                                        // The copy keeps the existing entry's data under a new
                                        // name; for example, "Mix" becomes "Mix_" followed by the
                                        // current time in milliseconds.
                                        Data.SongList songList = new Data.SongList(SongListStore.songListMap.get(apiList.name + " ◎" + apiList.author));
                                        songList.setName(songList.getName() + "_" + System.currentTimeMillis());
                                        // A stale saved list is deleted at the end under its new name, not the import.
                                        if (arrayList.remove(SongListStore.songListMap.get(apiList.name + " ◎" + apiList.author))) arrayList.add(songList);
                                        // Replacing the existing entry with the renamed copy frees
                                        // the key, so the imported list can be added under its own
                                        // name.
                                        SongListStore.updateSongList(SongListStore.songListMap.get(apiList.name + " ◎" + apiList.author), songList);
                                        Data.SongList importedUniqueSonglist = new Data.SongList(apiList.name, apiList.author, apiList.summary, 3, str2, apiList.count);
                                        SongListStore.addSongList(importedUniqueSonglist);
                                    }
                                }
                                if (arrayList.size() > 0) {
                                    Iterator it4 = arrayList.iterator();
                                    while (it4.hasNext()) {
                                        SongListStore.deleteSongList(((Data.SongList) it4.next()).getName());
                                    }
                                }
                            } else {
                                list = null;
                            }
                        }
                }catch(Exception e) {
                    e.printStackTrace();
                    list = null;
                }
                // On success the toast counts the server's playlists; for example, 5 gives
                // "已加载5个云歌单", and onLoaded follows.
                if (list == null) {
                    Toast.makeText(this.activity, app.util.StringBuilders.loadFailure(message.arg1, this.callback, "解析播放列表失败:").append(message.arg1).toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.activity, "已加载" + list.size() + "个云歌单", Toast.LENGTH_SHORT).show();
                    this.callback.onLoaded();
                }
                SongListStore.rotateAnimator.cancel();
            } else {
                // Any other status is reported through the same StringBuilders.loadFailure helper,
                // with the status appended.
                Toast.makeText(this.activity, app.util.StringBuilders.loadFailure(message.arg1, this.callback, "获取播放列表失败:").append(message.arg1).toString(), Toast.LENGTH_SHORT).show();
                SongListStore.rotateAnimator.cancel();
            }
        }
    }
