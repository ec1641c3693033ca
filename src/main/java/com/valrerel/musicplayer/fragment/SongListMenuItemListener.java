package com.valrerel.musicplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.CopyQrItem;
import com.valrerel.musicplayer.utils.CopyUrlListener;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.SongShareOption;

import java.util.ArrayList;

import app.listeners.DialogDismissListener;
import loading.LoadingDialog;
import app.playback.SongListStore;
import auth.AuthHelper;
import app.util.AppUtils;

/**
 * Handles the popup menu for one song list. position indexes listKindAdapter.songLists and is
 * captured when the menu is built.
 */
public final class SongListMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final int position;
    public final SongListItemHolder holder;

    public SongListMenuItemListener(SongListItemHolder holder1, int position1) {
        this.holder = holder1;
        this.position = position1;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Copies the list's songs into SongListStore.pendingSongs, then the ADD_PLAYLIST
            // custom action picks them up under the "AddListTemp" title.
            case R.id.item_menu_add_to_playlist: {
                Bundle queueBundle = new Bundle();
                ArrayList pendingSongs = new ArrayList();
                pendingSongs.addAll(SongListStore.getSongs(this.holder.fragment.listKindAdapter.getSongListName(this.position)));
                // This must be set before sendCustomAction, because the playback side reads it
                // there.
                SongListStore.pendingSongs = pendingSongs;
                queueBundle.putString("QueueTitle", "AddListTemp");
                this.holder.fragment.viewModel.musicController.mediaController.getTransportControls().sendCustomAction("ADD_PLAYLIST", queueBundle);
                return true;
            }
            case R.id.item_menu_move:
                // The default input is the 1-based position, so the list at index 0 shows 1.
                DialogUtils.showInputDialog(this.holder.fragment.getContext(), 
                        "移动到第几位?" + "(共" + this.holder.fragment.listKindAdapter.getCount() + "个歌单)",
                        String.valueOf(this.position + 1),
                        R.drawable.round_sort_24,
                        this.holder.fragment.getString(R.string.confirm),
                        this.holder.fragment.getString(R.string.cancel),
                        null,
                        new SongIndexDialogListener(this),
                        new SongListDeleteListener(this,3),
                        null);
                return true;
            case R.id.item_menu_play:
                // Empty lists are skipped silently, so no NEW_PLAYLIST action is sent for them.
                if (!SongListStore.getSongs(this.holder.fragment.listKindAdapter.getSongListName(this.position)).isEmpty()) {
                    Bundle queueBundle = new Bundle();
                    queueBundle.putString("QueueTitle", this.holder.fragment.listKindAdapter.getSongListName(this.position));
                    this.holder.fragment.viewModel.musicController.mediaController.getTransportControls().sendCustomAction("NEW_PLAYLIST", queueBundle);
                }
                return true;
            case R.id.item_menu_edit: {
                SongListUploadCallback callback_upload = new SongListUploadCallback(this);
                DialogUtils.showSongListDialog(this.holder.fragment.getContext(),
                        (Data.SongList) this.holder.fragment.listKindAdapter.songLists.get(this.position), 
                        ((Data.SongList)this.holder.fragment.listKindAdapter.songLists.get(this.position)).getKind(), 
                        true, 
                        this.holder.fragment.scanLauncher, 
                        callback_upload);
                return true;
            }
            case R.id.item_menu_share: {
                Context context = this.holder.fragment.getContext();
                Data.SongList songList = (Data.SongList) this.holder.fragment.listKindAdapter.songLists.get(this.position);
                // A null list entry quietly closes the menu.
                if (songList == null) return true;
                Data.ServerSettings settings;
                Data.ShareWebPlaylist webPlaylist;
                String shareData;
                com.google.gson.k_2 gsonBuilder;
                // Kinds 2, 4 and 6 share a web playlist QR code with the "BMWP:" prefix. Kind 3
                // shares a server playlist with the "BMSP:" prefix. Other kinds share nothing.
                switch (songList.getKind()) {
                    case 2:
                    case 4:
                    case 6:
                        webPlaylist = new Data.ShareWebPlaylist(songList.getName(), songList.getSummary(), songList.getUrl());
                        gsonBuilder = new com.google.gson.k_2();
                        // Applies the setting i=false on the gson builder before building the
                        // JSON.
                        gsonBuilder.i = false;
                        shareData = "BMWP:" + gsonBuilder.a().h(webPlaylist);
                        DialogUtils.showQr(context, 
                                AuthHelper.createQrCode(shareData),
                                AppUtils.getResourceStringOrDefault(R.string.scanToGetSonglist), 
                                new CopyQrItem(context, shareData));
                        return true;
                    case 3:
                        settings = AppPreferences.getServerSettings();
                        // Sharing is allowed only when the list URL belongs to the configured
                        // server and the token is exactly 32 characters long.
                        if (songList.getUrl().contains(settings.url) && settings.token.length() == 32) {
                            // The share payload includes the server token, so anyone who scans the
                            // code receives it.
                            Data.ShareServerPlaylist serverPlaylist = new Data.ShareServerPlaylist(songList.getUrl(), settings.token);
                            gsonBuilder = new com.google.gson.k_2();
                            gsonBuilder.i = false;
                            shareData = "BMSP:" + gsonBuilder.a().h(serverPlaylist);
                            DialogUtils.showQr(context, 
                                    AuthHelper.createQrCode(shareData),
                                    AppUtils.getResourceStringOrDefault(R.string.scanToGetSonglist), 
                                    new SongShareOption(context, shareData, songList));
                        } else {
                            DialogUtils.showMessage(context, 
                                    AppUtils.getResourceStringOrDefault(R.string.noEqualServer),
                                    new DialogDismissListener(17));
                        }
                        return true;
                    default:
                        return true;
                }
            }
            case R.id.item_menu_delete: {
                Fragment fragment = this.holder.fragment;
                // Server lists, kind 3, get a separate confirmation message and their own delete
                // listener.
                if (((Data.SongList) this.holder.fragment.listKindAdapter.songLists.get(this.position)).getKind() == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                    AlertDialog.Builder builderServer = builder.setTitle(R.string.confirmDelete)
                            .setMessage(R.string.deleteServerInfo)
                            .setIcon(R.mipmap.ic_launcher)
                            .setPositiveButton(R.string.confirm, new DeleteSongClickListener(this))
                            .setNegativeButton(R.string.cancel, new SongListDeleteListener(this,2));
                    builderServer.create().show();
                    return true;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                AlertDialog.Builder alertBuilder = builder.setTitle(R.string.confirmDelete)
                        .setMessage(R.string.deleteInfo)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(R.string.confirm, new SongListDeleteListener(this,1))
                        .setNegativeButton(R.string.cancel, new SongListDeleteListener(this,0));
                AlertDialog dialog_delete = alertBuilder.create();
                dialog_delete.show();
                return true;
            }
            case R.id.item_menu_moreInfo: {
                String summary;
                Context context_ = this.holder.fragment.getContext();
                Data.SongList list = (Data.SongList) this.holder.fragment.listKindAdapter.songLists.get(this.position);
                String name = list.getName();
                String desc;
                AlertDialog.Builder builder = new AlertDialog.Builder(context_);
                builder.setIcon(MediaFileUtils.getSourceIcon(list.getKind()));
                // Kinds 0 and 5 get no copy button. Unknown kinds show "null" as the type.
                switch (list.getKind()) {
                    case 0:
                        desc = context_.getString(R.string.normalSongList);
                        summary = "";
                        break;
                    case 1:
                        desc = context_.getString(R.string.folderSongList);
                        summary = "\n" + context_.getString(R.string.floderlisturl) + list.getUrl();
                        break;
                    case 2:
                    case 4:
                    case 6:
                        desc = context_.getString(R.string.webSongList);
                        summary = "\n" + context_.getString(R.string.weblisturl) + list.getUrl();
                        builder.setNeutralButton(R.string.copy, new CopyUrlListener(context_,list, 0));
                        break;
                    case 3:
                        desc = context_.getString(R.string.serverSongList);
                        summary = "\n" + context_.getString(R.string.weblisturl) + list.getUrl();
                        // For server lists, the name is cut at " ◎" and the author is added on a
                        // second line. The title later keeps only the first line.
                        name = list.getName().split(" ◎")[0] + "\n" + context_.getString(R.string.listauthor) + list.getAuthor();
                        builder.setNeutralButton(R.string.copy,new CopyUrlListener(context_,list,1));
                        break;
                    case 5:
                        desc = "WebDav";
                        summary = "\n" + context_.getString(R.string.weblisturl) + list.getUrl();
                        break;
                    default:
                        desc = "null";
                        summary = "";
                        break;
                }
                builder.setTitle(name.split("\n")[0])
                        .setMessage(context_.getString(R.string.listname) + name + "\n"
                            + context_.getString(R.string.filecount) + context_.getString(R.string.totalCount).replace("%d", String.valueOf(list.getCount())) + "\n"
                            + context_.getString(R.string.listtype).replace("(?)", "") + desc + "\n"
                            + context_.getString(R.string.summary_of_list) + list.getSummary() + summary)
                        .setPositiveButton(R.string.confirm, new DialogDismissListener(18));
                builder.create().show();
                return true;
            }
            case R.id.item_menu_delete_not_found: {
                Context fragment_ = this.holder.fragment.getContext();
                Fragment listFragment = this.holder.fragment;
                LoadingDialog loadingDialog_ = DialogUtils.createLoadingDialog(fragment_, 
                        listFragment.getString(R.string.loading),
                        listFragment.getString(R.string.loading_success),
                        listFragment.getString(R.string.loading_fail));
                loadingDialog_.show();
                // The handler runs on the main looper and closes the loading dialog when the
                // deletion reports back.
                DeleteNotFoundHandler handler = new DeleteNotFoundHandler(this, 
                        listFragment.getContext().getMainLooper(),
                        loadingDialog_);
                // new Handler() uses the calling thread's looper. This is a menu callback, so that
                // is the main thread, and the runnable runs there after this click returns.
                Handler mainHandler = new Handler();
                mainHandler.post(new DeleteNotFoundRunnable(this, handler));
                return true;
            }
            default:
                return true;
        }
    }
}
