/*
 * Carries out the action for a newly defined song list according to its kind, acting for a
 * SongListFragment. Most kinds first store the list through SongListStore and refresh the
 * fragment's kind tabs, then start an import or remote load whose callback objects hold a
 * reference back to this instance. Network loads run asynchronously with a loading dialog shown
 * first, and for two kinds the started call is kept in SongListStore.currentCall. Folder lists
 * instead record the list on the fragment and hand off to a document-tree picker.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.SongListActionListener;
import app.playback.ChannelFetchTask;
import app.playback.ChannelLoadRequest;
import app.playback.ChannelPageRequest;
import app.playback.ShareListRequest;
import app.playback.SongListStore;
import app.util.AppUtils;
import loading.LoadingDialog;

import java.net.URLEncoder;
import java.util.HashMap;

public final class SongListActions implements SongListActionListener {
   /**
    * Fragment this instance acts on; its context, activity, tab refresh, folder launcher and
    * editingSongList field are all reached through it.
    */
   public final SongListFragment songListFragment;

   public SongListActions(SongListFragment fragment) {
      this.songListFragment = fragment;
   }

   /**
    * Cancelling has no effect here.
    */
   @Override
   public final void onCancel() {
   }

   /**
    * Stores a copy of the new list; a name already in use is refused with a notice, as for a folder
    * list, since an import under it would replace that list's songs.
    */
   public final boolean addNewList(Data.SongList songList) {
      if (SongListStore.addSongList(new Data.SongList(songList))) return true;
      // A refused name ends the calling branch early, so the tabs are not refreshed and no import
      // or load starts.
      Toast.makeText(this.songListFragment.getContext(), R.string.listNameUsed, Toast.LENGTH_SHORT).show();
      return false;
   }

   @Override
   public final void handleSongList(Data.SongList songList) {
      // Branches on the list's kind value; kinds without a case below fall to the default, which
      // only stores the list and refreshes the tabs.
      switch(songList.getKind()) {
         case 1: {
            // Android 13 (API 33) replaced broad storage reading with the audio-specific media
            // permission, so the permission checked depends on the running SDK level.
            boolean hasPermission = Build.VERSION.SDK_INT < 33 ? PermissionUtils.hasPermission(this.songListFragment.getContext(), "android.permission.READ_EXTERNAL_STORAGE")
                  : PermissionUtils.hasPermission(this.songListFragment.getContext(), "android.permission.READ_MEDIA_AUDIO");
            if (hasPermission) {
               // Kept on the fragment before the picker launches, since the chosen folder comes
               // back later through the fragment's launcher rather than here; this branch does not
               // store the list itself.
               this.songListFragment.editingSongList = songList;
               this.songListFragment.pickFolderLauncher.launch(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"));
               return;
            }

            // Without the permission only a message is shown; no permission request is made and
            // the list is not stored.
            DialogUtils.showMessage(this.songListFragment.getContext(), this.songListFragment.getString(R.string.readExternalStorageOrAudio));
            return;
         }
         case 2: {
            if (!addNewList(songList)) return;
            this.songListFragment.updateKindTabs();
            WebListCallback callback = new WebListCallback(this);
            String name = songList.getName();
            String url = songList.getUrl();
            SongListStore.importWebList(this.songListFragment.getActivity(), callback, name, url);
            return;
         }
         case 3: {
            // This branch does not store the list locally; the handler is given the list, the
            // server settings and the dialog to act on the server's reply.
            LoadingDialog dialog = DialogUtils.createLoadingDialog(this.songListFragment.getContext(), this.songListFragment.getString(R.string.loading),
                  this.songListFragment.getString(R.string.loading_success), this.songListFragment.getString(R.string.loading_fail));
            dialog.show();
            Data.ServerSettings settings = AppPreferences.getServerSettings();
            ServerPlaylistHandler handler = new ServerPlaylistHandler(this, Looper.getMainLooper(), songList, settings, dialog);
            // Create the list on the configured server
            String apiUrl = settings.url + (settings.url.endsWith("/") ? "" : "/") + "api/listop?op=create&token=" + settings.token + "&name=" + URLEncoder.encode(songList.getName()) + "&summary=" + URLEncoder.encode(songList.getSummary());
            // A slash is added only when the base url lacks one, so both base and base/ give
            // base/api/listop; the name and summary are URL-encoded, the token is not.
            NetworkUtils.getAsync(apiUrl, null, handler);
            return;
         }
         case 4: {
            // From here the list is stored and the tabs refreshed before the URL is checked, so
            // either toast below appears with the new list already in place.
            if (!addNewList(songList)) return;
            this.songListFragment.updateKindTabs();
            OpenListCallback callback = new OpenListCallback(this);
            FragmentActivity activity = this.songListFragment.getActivity();
            String name = songList.getName();
            String url = songList.getUrl();
            String cookies = songList.getCookies();
            // An invalid URL only produces a toast; no request is sent.
            if (!com.blankj.utilcode.util.RegexUtils.isURL(url)) {
               Toast.makeText(activity, "\u8bf7\u5148\u8bbe\u7f6e\u6b63\u786e\u7684URL", Toast.LENGTH_SHORT).show();
            } else if (url.startsWith(AppPreferences.getServerConfig().nApiShare) && AppPreferences.isApiLevelOk('N')) {
               LoadingDialog progressDialog = DialogUtils.createLoadingDialog(activity, AppUtils.getResourceStringOrDefault(R.string.loadingWebList),
                     AppUtils.getResourceStringOrDefault(R.string.loading_success), AppUtils.getResourceStringOrDefault(R.string.loading_fail));
               progressDialog.show();
               ShareListRequest listRequest = new ShareListRequest(
                     Looper.getMainLooper(), progressDialog, callback, activity, url, name
               );
               HashMap<String, String> headers = new HashMap<>();
               headers.put("Cookie", cookies);
               // The pending call is kept in SongListStore.currentCall, and the list's cookies
               // travel in a Cookie header.
               SongListStore.currentCall = NetworkUtils.getAsync(SongListStore.resolveShareApiUrl(url), headers, listRequest);
            } else {
               Toast.makeText(activity, "\u4e0d\u652f\u6301\u7684\u94fe\u63a5\u683c\u5f0f", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         case 5: {
            if (!addNewList(songList)) return;
            this.songListFragment.updateKindTabs();
            ImportCallback callback = new ImportCallback(this);
            // Sync receives the whole list and reports back through ImportCallback.
            SongListStore.syncSongList(this.songListFragment.getActivity(), songList, callback);
            return;
         }
         case 6: {
            if (!addNewList(songList)) return;
            this.songListFragment.updateKindTabs();
            RefreshCallback callback = new RefreshCallback(this);
            FragmentActivity activity = this.songListFragment.getActivity();
            String name = songList.getName();
            String url = songList.getUrl();
            String cookies = songList.getCookies();
            if (!com.blankj.utilcode.util.RegexUtils.isURL(url)) {
               Toast.makeText(activity, "\u8bf7\u5148\u8bbe\u7f6e\u6b63\u786e\u7684URL", Toast.LENGTH_SHORT).show();
            } else if (SongListStore.resolveApiUrl(1, url) != null && AppPreferences.isApiLevelOk('B')) {
               LoadingDialog progressDialog = DialogUtils.createLoadingDialog(activity, AppUtils.getResourceStringOrDefault(R.string.loadingWebList),
                     AppUtils.getResourceStringOrDefault(R.string.loading_success), AppUtils.getResourceStringOrDefault(R.string.loading_fail));
               progressDialog.show();
               // Arrays let the request objects that receive them share one title pair and one
               // cancel flag, so a write made in one stage is seen by the others.
               String[] titleHolder = new String[] { null, null };
               boolean[] cancelled = new boolean[] { false };
               ChannelLoadRequest callbackRef = new ChannelLoadRequest(
                     Looper.getMainLooper(), progressDialog, callback, activity, url, name, titleHolder, cancelled
               );
               // Each stage is handed the next one: ChannelFetchTask gets TaskProgressHandler,
               // which gets ChannelPageRequest, which gets ChannelLoadRequest, each handler built
               // on the main looper.
               if (url.contains("/channel/")) {
                  // Channel pages are fetched on a background thread before loading the list
                  ChannelPageRequest nextCallback = new ChannelPageRequest(
                        Looper.getMainLooper(), titleHolder, cookies, url, callbackRef, 0
                  );
                  TaskProgressHandler progressHandler = new TaskProgressHandler(
                        Looper.getMainLooper(), titleHolder, url, nextCallback, progressDialog, callback
                  );
                  // This path does not set SongListStore.currentCall.
                  new Thread(new ChannelFetchTask(
                        url, progressHandler, progressDialog, callback, 0
                  )).start();
               } else {
                  HashMap<String, String> headers = new HashMap<>();
                  headers.put("Cookie", cookies);
                  // Other URLs are requested directly, with the list's cookies and a desktop
                  // browser User-Agent header.
                  headers.put(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36 Edg/122.0.0.0"
                  );
                  SongListStore.currentCall = NetworkUtils.getAsync(SongListStore.resolveApiUrl(1, url), headers, callbackRef);
               }
            } else {
               Toast.makeText(activity, "\u4e0d\u652f\u6301\u7684\u94fe\u63a5\u683c\u5f0f", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         default:
            // Kinds without their own case are only stored and shown in the tabs.
            if (!addNewList(songList)) return;
            this.songListFragment.updateKindTabs();
      }
   }
}
