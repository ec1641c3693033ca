/*
 * Drives a two-level song screen: an overview of stored song lists, filtered by kind tabs, and the
 * songs of one chosen list. Over a list it adds a search inside that list, a global search across
 * every list, and a multi-select edit mode. Four flags (inEditMode, inSearchMode, inListMode,
 * listLoaded) record which layer is showing, and each toggle method changes both the views and its
 * flag. handleBack peels the layers off one at a time. Song data comes from the static
 * SongListStore: showSongList copies one list into `songs`, the list songAdapter is built on,
 * while both searches fill filteredSongs. Results from folder pickers, the QR scanner and system
 * file deletion come back through launchers registered as fields.
 */
package com.valrerel.musicplayer.fragment;

import android.Manifest;
import android.app.Activity;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.listeners.ActionClickListener;
import playback.RotationListener;
import app.playback.PlaylistImportHandler;
import app.playback.SongListStore;
import app.playqueue.SongAdapter;
import app.playqueue.SongListAdapter;
import app.playqueue.SongSearchAdapter;
import app.playqueue.SortOrder;
import app.playqueue.ViewClickListener;

import com.google.android.material.card.MaterialCardView;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.activities.ScanQRActivity;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.MediaFileUtils;
import com.valrerel.musicplayer.utils.NetworkUtils;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.UserSession;
import com.valrerel.musicplayer.viewmodels.MyViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

/**
 * Handles clicks and long clicks for every header button, bar button and kind tab that
 * onCreateView wires to `this`, and dispatches on the view id.
 */
public class SongListFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    public static final int DEFAULT_MODE = 0;
    /**
     * Raw list filled only by the select-all button, from the displayed songs mapped through
     * ItemMapper and de-duplicated. It is cleared when edit mode is entered and before each
     * select-all press.
     */
    public final ArrayList selectedSongs = new ArrayList<>();
    /**
     * Shared with all three adapters and keyed by displayed position. setAllChecked writes
     * positions 0 to count-1, so entries past the current count keep whatever value they last had.
     */
    public final SparseBooleanArray checkedItems = new SparseBooleanArray();
    /**
     * Set only by showSongList from SongListStore.songListMap, so it is null until a list has been
     * shown. Its kind decides the branches in refreshList, the add buttons and updateHeader.
     */
    public Data.SongList currentSongList;
    public Data.SongList editingSongList;
    /**
     * Name of the list last passed to showSongList. showSongList compares against it to decide
     * whether to scroll to the top, and reloadCurrent and deleteLauncher show it again.
     */
    public String listName;
    /**
     * At most one of search mode and global search (inListMode) is on at a time: showSongList
     * leaves both, and the search button only enters search mode when neither is on.
     */
    public boolean inEditMode = false;
    public boolean inSearchMode = false;
    public boolean inListMode = false;
    /**
     * True while a list's songs or the global search fill the screen instead of the overview.
     * setListCardVisible reads it to decide whether a visibility change is a real switch worth
     * animating.
     */
    public boolean listLoaded;
    /**
     * Created once in onCreateView. songAdapter and the adapters made on leaving search mode hold
     * this same object, so showSongList refills it in place rather than replacing it.
     */
    public ArrayList<Song> songs = null;
    /**
     * Tells the select-all button what its next press does: true checks every row, false unchecks
     * them. setAllChecked stores the opposite of what it just applied.
     */
    public boolean selectAllPending = true;
    /**
     * Lets setHeaderVisible play its show or hide animation only when the state actually changes,
     * not on repeated calls.
     */
    public boolean headerShown = true;
    /**
     * The same list object handed to listKindAdapter in onCreateView. refreshSongLists refills it
     * in place so the adapter sees new lists without being rebuilt.
     */
    public List lists = null;

    public LinearLayout addBar;
    public LinearLayout editBar;
    public LinearLayout sortLayout;
    public LinearLayout searchLayout;
    public EditText searchEditText;
    public ListView songListView;
    public ListView listView;
    public ImageView refreshButton;
    public ImageView refreshListButton;
    public ImageView sortListButton;
    public ImageView sortButton;
    public ImageView moreButton;
    public View songListCard;
    public MaterialCardView headerCard;
    public MaterialCardView listHeaderCard;
    public MaterialCardView sortCard;

    /**
     * Backs songListView in normal and in-list search mode; toggleSearchMode replaces it with a
     * new instance each time, over filteredSongs or songs.
     */
    public SongAdapter songAdapter;
    public SongSearchAdapter searchAdapter;
    /**
     * Its kindFilter and sortMode fields are written directly here and take effect after
     * notifyDataSetChanged.
     */
    public SongListAdapter listKindAdapter;
    // 搜索结果
    public ArrayList<Song> filteredSongs;
    // 全局搜索时歌曲路径到所属歌单的映射
    public HashMap songListMap;


    /**
     * Obtained from the ViewModelProvider of MainActivity.instance, so it is scoped to the
     * activity and shared with anything else using that owner, not to this fragment.
     */
    public MyViewModel viewModel;

    /**
     * Launchers must be registered before the fragment reaches STARTED, which field initialisers
     * guarantee. Each ImportResultCallback gets its own index (0 here, 1 for the folder tree, 2
     * for the scanner) to tell the sources apart.
     */
    public final ActivityResultLauncher<Intent> pickFolderLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ImportResultCallback(this, 0));

    /**
     * Passed to the new-list dialog opened by the addNewList button.
     */
    public final SongListActions addListCallback = new SongListActions(this);
    /**
     * Launched by the addFolder button with ACTION_OPEN_DOCUMENT_TREE once the audio read
     * permission is present.
     */
    public final ActivityResultLauncher<Intent> openFolderLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ImportResultCallback(this, 1));
    /**
     * Launched by the QR button and also handed to the new-list dialog, so a scan started from
     * either place reaches ImportResultCallback with index 2.
     */
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(new ScanContract(), new ImportResultCallback(this, 2));
    /**
     * Given to songAdapter, to every SongAdapter made in toggleSearchMode and to the global-search
     * adapter, so row taps in every mode reach the same callback.
     */
    public final SongListItemCallback songSelectListener = new SongListItemCallback(this);
    public final SongListItemMenuHandler listSelectListener = new SongListItemMenuHandler(this);
    // 系统确认删除歌曲文件后重新读取当前歌单
    public final ActivityResultLauncher<IntentSenderRequest> deleteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                // Any result other than RESULT_OK, such as the user refusing the deletion, leaves
                // the shown list untouched.
                if (result.getResultCode() == Activity.RESULT_OK) showSongList(listName);
            });

    /**
     * Finds and wires the views, builds the overview and song adapters, then restores the saved
     * kind tab and shows the overview. The stored lists are loaded before the adapters are
     * created, since listKindAdapter keeps a reference to that same list.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songlist, container, false);
        // Because MainActivity.instance is read statically here, the activity must already exist
        // when this view is created.
        viewModel = new ViewModelProvider(MainActivity.instance).get(MyViewModel.class);
        refreshListButton = view.findViewById(R.id.refresh_list_list);
        sortListButton = view.findViewById(R.id.sortWayList);
        headerCard = view.findViewById(R.id.playlist_header);
        listHeaderCard = view.findViewById(R.id.playlist_list_header);
        sortCard = view.findViewById(R.id.playlist_list_sort);
        refreshButton = view.findViewById(R.id.refresh_list);
        sortButton = view.findViewById(R.id.sortWay);
        moreButton = view.findViewById(R.id.ll_moreEdit);
        addBar = view.findViewById(R.id.ll_addBar);
        editBar = view.findViewById(R.id.ll_editBar);
        sortLayout = view.findViewById(R.id.ll_sort);
        searchLayout = view.findViewById(R.id.ll_search);
        searchEditText = view.findViewById(R.id.searchEditText);
        songListView = view.findViewById(R.id.lv);
        listView = view.findViewById(R.id.list_lv);
        sortListButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        view.findViewById(R.id.addNewList).setOnClickListener(this);
        view.findViewById(R.id.refresh_list_list).setOnClickListener(this);
        view.findViewById(R.id.refresh_list_list).setOnLongClickListener(this);
        view.findViewById(R.id.scanQRCode).setOnClickListener(this);
        view.findViewById(R.id.ll_select_all).setOnClickListener(this);
        view.findViewById(R.id.addSongs).setOnClickListener(this);
        view.findViewById(R.id.addFolder).setOnClickListener(this);
        view.findViewById(R.id.edit_list).setOnClickListener(this);
        view.findViewById(R.id.refresh_list).setOnClickListener(this);
        view.findViewById(R.id.search_list).setOnClickListener(this);
        view.findViewById(R.id.search_all_list).setOnClickListener(this);
        view.findViewById(R.id.playThisList).setOnClickListener(this);
        view.findViewById(R.id.addSongs).setOnLongClickListener(this);

        sortCard.findViewById(R.id.allKind).setOnClickListener(this);
        sortCard.findViewById(R.id.normal).setOnClickListener(this);
        sortCard.findViewById(R.id.folder).setOnClickListener(this);
        sortCard.findViewById(R.id.server).setOnClickListener(this);
        sortCard.findViewById(R.id.webdav).setOnClickListener(this);
        sortCard.findViewById(R.id.netease).setOnClickListener(this);
        sortCard.findViewById(R.id.qqmusic).setOnClickListener(this);
        sortCard.findViewById(R.id.bilibili).setOnClickListener(this);
        sortCard.findViewById(R.id.online).setOnClickListener(this);
        // Multiple choice mode lets setAllChecked keep a checked state per row with
        // setItemChecked.
        songListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // The footer is added with isSelectable false, so it can't be clicked or checked and sits
        // after all of listKindAdapter's items.
        View footView = LayoutInflater.from(requireContext()).inflate(R.layout.songlist_footview, container, false);
        listView.addFooterView(footView, null, false);
        if (songListCard == null) songListCard = view.findViewById(R.id.songlistCard);
        searchEditText.setOnEditorActionListener(new SearchActionListener(this));
        songListView.setOnScrollListener(new ScrollFocusClearListener(this, 0));
        listView.setOnScrollListener(new ScrollFocusClearListener(this, 1));

        lists = SongListStore.getSongLists();
        listKindAdapter = new SongListAdapter(requireContext(), lists, checkedItems, listSelectListener);
        listView.setAdapter(listKindAdapter);
        songs = new ArrayList<>();
        songAdapter = new SongAdapter(requireContext(), songs, checkedItems, songSelectListener);
        songListView.setAdapter(songAdapter);

        // Registered once songAdapter exists: a queue the view model already holds calls it at once.
        // observeForever is not tied to the view lifecycle, so the observer stays registered after
        // this view is destroyed.
        viewModel.queueLiveData.observeForever(new PlaybackLiveDataObserver(this, 2));

        // Restores the kind tab saved by onClick, using the same numbering. For example, a stored
        // 5 selects the webdav tab, while -1 or any value outside 0 to 7 keeps the all-kinds tab.
        int idOnlyKind = AppPreferences.prefs.getInt("songlist_onlykind", -1);
        int viewId = R.id.allKind;
        switch (idOnlyKind) {
            case -1:
                break;
            case 0:
                viewId = R.id.normal;
                break;
            case 1:
                viewId = R.id.folder;
                break;
            case 2:
                viewId = R.id.online;
                break;
            case 3:
                viewId = R.id.server;
                break;
            case 4:
                viewId = R.id.netease;
                break;
            case 5:
                viewId = R.id.webdav;
                break;
            case 6:
                viewId = R.id.bilibili;
                break;
            case 7:
                viewId = R.id.qqmusic;
                break;
            default:
                break;
        }
        // Tints the restored tab, then updateKindTabs shows the overview and hides tabs for kinds
        // that have no lists.
        setKindFilter(viewId, idOnlyKind);
        updateKindTabs();
        return view;
    }

    /**
     * Returning true consumes the long press so no click follows, even when the WebDAV preference
     * is off and nothing loads. Ids not handled here return false.
     */
    @Override
    public final boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.addSongs:
                DialogUtils.showEditDialog(getContext(), new Song(), null, new SongClickListener(this));
                return true;
            case R.id.refresh_list_list:
                // The long press on the overview refresh button loads lists from the saved WebDAV
                // configuration; an ordinary click goes to refreshServerList instead.
                if (AppPreferences.prefs.getBoolean("isUseWebDav", false)) {
                    SongListStore.loadWebdavLists(getContext(), AppPreferences.getWebdavConfig(), new SongListActionCallback(this, 2));
                }
                return true;
        }
        return false;
    }

    /**
     * Most cases only forward to a helper. The add cases gate on the current list's kind and the
     * audio permission, and the kind-tab cases map the tab to a kind number that is then
     * persisted.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // With an empty list nothing is sent. Otherwise the list name goes to the media
            // session as the QueueTitle extra of the custom action "NEW_PLAYLIST".
            case R.id.playThisList:
                Log.e("SongPlaylistFragment", "newPlaylist");
                if (!songs.isEmpty()) {
                    Bundle extras = new Bundle();
                    extras.putString("QueueTitle", listName);
                    viewModel.musicController.mediaController.getTransportControls().sendCustomAction("NEW_PLAYLIST", extras);
                }
                break;
            // Orientation is left unlocked, ScanQRActivity is used as the capture screen and the
            // beep is off. The scan result goes to ImportResultCallback with index 2.
            case R.id.scanQRCode:
                ScanOptions sc = new ScanOptions();
                sc.setOrientationLocked(false);
                sc.setCaptureActivity(ScanQRActivity.class);
                sc.setBeepEnabled(false);
                scanLauncher.launch(sc);
                break;
            case R.id.sortWayList:
                // Flips the adapter's sortMode flag each press; the redraw lets the adapter show
                // its other presentation.
                listKindAdapter.sortMode = !listKindAdapter.sortMode;
                listKindAdapter.notifyDataSetChanged();
                break;
            case R.id.addNewList:
                // A fresh SongList is filled in by the dialog, which reports back through
                // addListCallback.
                Data.SongList songList = new Data.SongList();
                DialogUtils.showSongListDialog(MainActivity.instance, songList, 0, false, scanLauncher, addListCallback);
                break;
            case R.id.refresh_list_list:
                refreshServerList();
                break;
            case R.id.addFolder:
                // Only kind 0 lists accept a folder. Kinds 1 and 2 get the onlyNormalListCanAdd
                // toast and all other kinds get onlyAddFromFolder.
                if (currentSongList.getKind() == 0) {
                    // Below API 33 the legacy READ_EXTERNAL_STORAGE permission is checked; from
                    // API 33 on, READ_MEDIA_AUDIO. Without it only a message is shown.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            ? PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            : PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_MEDIA_AUDIO)) {
                        Intent allIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        openFolderLauncher.launch(allIntent);
                    } else {
                        DialogUtils.showMessage(getContext(), getString(R.string.readExternalStorageOrAudio));
                    }
                } else if (currentSongList.getKind() == 2 || currentSongList.getKind() == 1) {
                    Toast.makeText(getContext(), R.string.onlyNormalListCanAdd, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.onlyAddFromFolder, Toast.LENGTH_SHORT).show();
                }
                break;
            // Same kind and permission gate as addFolder, except that nothing at all happens while
            // no list has been shown yet (currentSongList is null).
            case R.id.addSongs:
                if (currentSongList != null) {
                    if (currentSongList.getKind() == 0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                ? PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                : PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_MEDIA_AUDIO)) {
                            // Confirming passes index 1 to ReloadDialogClickListener and
                            // cancelling passes index 0.
                            new AlertDialog.Builder(requireContext()).setTitle(R.string.addAllMusic).setMessage(R.string.addAllMusic_info).setIcon(R.mipmap.ic_launcher).setPositiveButton(R.string.confirm, new ReloadDialogClickListener(this, 1)).setNegativeButton(R.string.cancel, new ReloadDialogClickListener(this, 0)).create().show();
                        } else {
                            DialogUtils.showMessage(getContext(), getString(R.string.readExternalStorageOrAudio));
                        }
                    } else if (currentSongList.getKind() == 2 || currentSongList.getKind() == 1) {
                        Toast.makeText(getContext(), R.string.onlyNormalListCanAdd, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.onlyAddFromFolder, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.search_list:
                // The first press, outside both search modes, only opens the search bar. Once
                // either search mode is on, each press runs the filter on the current text.
                if (inListMode || inSearchMode) {
                    applySearchFilter();
                } else {
                    toggleSearchMode();
                }
                break;
            case R.id.search_all_list:
                // Passing true makes toggleListMode animate between the overview and the global
                // search card, in either direction.
                toggleListMode(true);
                break;
            case R.id.edit_list:
                toggleEditMode();
                break;
            case R.id.refresh_list:
                refreshList();
                break;
            case R.id.sortWay:
                PopupMenu sortMenu = new PopupMenu(requireContext(), sortButton);
                sortMenu.getMenuInflater().inflate(R.menu.sort_song_menu, sortMenu.getMenu());
                sortMenu.setOnMenuItemClickListener(new SortMenuItemListener(this));
                sortMenu.show();
                break;
            case R.id.ll_moreEdit:
                if (inEditMode) {
                    PopupMenu moreMenu = new PopupMenu(requireContext(), moreButton);
                    moreMenu.getMenuInflater().inflate(R.menu.song_edit_more_menu, moreMenu.getMenu());
                    // As in a song's own menu, the songs of the global search belong to no one list to delete them from.
                    if (inListMode) moreMenu.getMenu().removeItem(R.id.item_menu_delete);
                    moreMenu.setOnMenuItemClickListener(new SelectedSongsMenuListener(this));
                    moreMenu.show();
                } else {
                    Toast.makeText(getContext(), "请先进入多选状态", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_select_all:
                if (inEditMode) {
                    selectedSongs.clear();
                    // Presses alternate through selectAllPending. Because selectedSongs is cleared
                    // first, an unchecking press leaves it empty.
                    if (selectAllPending) {
                        setAllChecked(true);
                        if (!inSearchMode && !inListMode) {
                            // In normal mode the selection is taken from every song of the list;
                            // in search or global mode, from the current results only.
                            selectedSongs.addAll((List) songs.stream().map(new ItemMapper(10)).distinct().collect(Collectors.toList()));
                        } else {
                            selectedSongs.addAll((List) filteredSongs.stream().map(new ItemMapper(9)).distinct().collect(Collectors.toList()));
                        }
                    } else {
                        setAllChecked(false);
                    }
                    songAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), "请先进入多选状态", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.allKind:
            case R.id.normal:
            case R.id.folder:
            case R.id.server:
            case R.id.webdav:
            case R.id.netease:
            case R.id.qqmusic:
            case R.id.bilibili:
            case R.id.online:
                // Tab-to-kind numbering: normal 0, folder 1, online 2, server 3, netease 4, webdav
                // 5, bilibili 6, qqmusic 7, and -1 for all kinds. The numbering must match the
                // switch in onCreateView so that the saved tab restores correctly.
                int kind = -1;
                int vid = v.getId();
                switch (vid) {
                    case R.id.normal:
                        kind = 0;
                        break;
                    case R.id.folder:
                        kind = 1;
                        break;
                    case R.id.online:
                        kind = 2;
                        break;
                    case R.id.server:
                        kind = 3;
                        break;
                    case R.id.netease:
                        kind = 4;
                        break;
                    case R.id.webdav:
                        kind = 5;
                        break;
                    case R.id.bilibili:
                        kind = 6;
                        break;
                    case R.id.qqmusic:
                        kind = 7;
                        break;
                    default:
                        break;
                }
                setKindFilter(vid, kind);
                // Persisted with apply, which writes in the background, so the choice survives
                // recreation of the fragment.
                AppPreferences.prefsEditor.putInt("songlist_onlykind", kind).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the highlight from the tab of the previous kindFilter to the tab viewId, and stores
     * the new kind. For example, going from kind 3 to -1 resets the server tab to colorOnPrimary
     * and paints the all-kinds tab with the theme's colorPrimary. An old kind outside 0 to 7
     * resets the all-kinds tab.
     */
    public final void setKindFilter(int viewId, int kind) {
        if (listKindAdapter != null) {
            switch (listKindAdapter.kindFilter) {
                case 0:
                    ((ImageView) sortCard.findViewById(R.id.normal)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                case 1:
                    ((ImageView) sortCard.findViewById(R.id.folder)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                case 2:
                    ((ImageView) sortCard.findViewById(R.id.online)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                case 3:
                    ((ImageView) sortCard.findViewById(R.id.server)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                case 4:
                    ((ImageView) sortCard.findViewById(R.id.netease)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                case 5:
                    ((ImageView) sortCard.findViewById(R.id.webdav)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                case 6:
                    ((ImageView) sortCard.findViewById(R.id.bilibili)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                case 7:
                    ((ImageView) sortCard.findViewById(R.id.qqmusic)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
                default:
                    ((ImageView) sortCard.findViewById(R.id.allKind)).setImageTintList(getContext().getColorStateList(R.color.colorOnPrimary));
                    break;
            }
            // The adapter reads kindFilter when it redraws, which narrows the overview to lists of
            // that kind.
            listKindAdapter.kindFilter = kind;
            listKindAdapter.notifyDataSetChanged();
        }
        // colorPrimary is resolved from the current theme each time, so the highlight follows the
        // active theme. viewId must be one of sortCard's ImageViews.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
        ((ImageView) sortCard.findViewById(viewId)).setImageTintList(ColorStateList.valueOf(typedValue.data));
    }

    /**
     * Returns 1 when it handled the back press and 0 when the caller should handle it. Each call
     * leaves only one layer, in the order edit, search, global search, loaded list. Starting in
     * edit mode inside a list search, the first back press leaves edit mode, the second leaves
     * search, the third returns to the overview and the fourth returns 0.
     */
    public final int handleBack() {
        if (inEditMode) {
            toggleEditMode();
            return 1;
        } else if (inSearchMode) {
            toggleSearchMode();
            return 1;
        } else if (inListMode) {
            toggleListMode(true);
            return 1;
        } else if (listLoaded) {
            stopPrevList();
            updateKindTabs();
            return 1;
        }
        return 0;
    }

    // 当前显示列表中的条目在原始列表中的位置
    public final int getSongIndex(int position) {
        if (inListMode) {
            return filteredSongs.indexOf((Song) searchAdapter.songs.get(position));
        }
        return songs.indexOf((Song) songAdapter.displayedSongs.get(position));
    }

    /**
     * Edit mode is left here because showSongList itself only leaves the two search modes.
     */
    public final void reloadCurrent() {
        if (inEditMode) {
            toggleEditMode();
        }
        if (inSearchMode) {
            toggleSearchMode();
        }
        if (inListMode) {
            toggleListMode(true);
        }
        // listName must be non-null, since showSongList uses it to look up currentSongList and the
        // songs to load.
        showSongList(listName);
    }


    /**
     * The animator and the pending call are static fields of SongListStore, so this also stops a
     * spin or a request started by refreshServerList. Either may be null before the first request.
     */
    private void stopPrevList() {
        // 停止上一歌单的动画
        if (SongListStore.rotateAnimator != null) SongListStore.rotateAnimator.cancel();
        // 取消上一歌单的请求
        if (SongListStore.currentCall != null) SongListStore.currentCall.cancel();
    }

    // 从歌单库重新读取歌单，回到歌单总览
    public final void refreshSongLists() {
        List songLists = SongListStore.getSongLists();
        if (songLists != lists) {
            lists.clear();
            lists.addAll(songLists);
        }
        updateKindTabs();
    }

    // 显示全部歌单
    public final void updateKindTabs() {
        if (inListMode) {
            toggleListMode(true);
        } else {
            setListCardVisible(true);
            setHeaderVisible(false);
            listLoaded = false;
        }
        songListView.setVisibility(View.INVISIBLE);
        // Each list is mapped through ItemMapper(7) to an icon resource, and a tab stays visible
        // only if some list yields that tab's icon. With only folder lists present, the folder tab
        // is the only kind tab shown; the all-kinds tab is never hidden here.
        List<Integer> icons = (List<Integer>) lists.stream().map(new ItemMapper(7)).distinct().collect(Collectors.toList());
        sortCard.findViewById(R.id.normal).setVisibility(icons.contains(R.drawable.round_queue_music_24) ? View.VISIBLE : View.GONE);
        sortCard.findViewById(R.id.folder).setVisibility(icons.contains(R.drawable.outline_folder_24) ? View.VISIBLE : View.GONE);
        sortCard.findViewById(R.id.server).setVisibility(icons.contains(R.drawable.round_cloud_queue_24) ? View.VISIBLE : View.GONE);
        sortCard.findViewById(R.id.webdav).setVisibility(icons.contains(R.drawable.round_filter_drama_24) ? View.VISIBLE : View.GONE);
        sortCard.findViewById(R.id.netease).setVisibility(icons.contains(R.drawable.baseline_netease_24) ? View.VISIBLE : View.GONE);
        sortCard.findViewById(R.id.qqmusic).setVisibility(icons.contains(R.drawable.baseline_qqmusic_24) ? View.VISIBLE : View.GONE);
        sortCard.findViewById(R.id.bilibili).setVisibility(icons.contains(R.drawable.baseline_bilibili_24) ? View.VISIBLE : View.GONE);
        sortCard.findViewById(R.id.online).setVisibility(icons.contains(R.drawable.round_earth_24) ? View.VISIBLE : View.GONE);
        listKindAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // 读取滚动位置，列表为空时首项为 null
            songListView.getFirstVisiblePosition();
            songListView.getChildAt(0).getTop();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public final void onDestroyView() {
        // 停止上一歌单的动画
        if (SongListStore.rotateAnimator != null) SongListStore.rotateAnimator.cancel();
        // 取消上一歌单的请求
        if (SongListStore.currentCall != null) SongListStore.currentCall.cancel();
        super.onDestroyView();
    }

    /**
     * Opens or closes the global search. The flags are flipped only at the end, so
     * setListCardVisible(inListMode) receives the old value: false (hide the overview) when
     * entering, true (show it) when leaving.
     */
    public final void toggleListMode(boolean backToPrev) {
        if (!inListMode) {
            addBar.setVisibility(View.GONE);
            editBar.setVisibility(View.VISIBLE);
            sortLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            updateHeader(null);
            // Passing false from showSongList skips these card animations, since showSongList sets
            // the cards itself.
            if (backToPrev) {
                setListCardVisible(inListMode);
                setHeaderVisible(!inListMode);
            }
            songListView.setVisibility(View.VISIBLE);
            // New result and membership containers on each entry, so results from an earlier
            // global search don't carry over.
            filteredSongs = new ArrayList<>();
            songListMap = new HashMap();
            searchAdapter = new SongSearchAdapter(requireContext(), filteredSongs, songListMap, checkedItems, songSelectListener);
            songListView.setAdapter(searchAdapter);
        } else {
            // 返回到列表
            if (backToPrev) {
                // On this path the bars keep their search layout, and PostedTask 13 runs half a
                // second later on the main thread.
                setListCardVisible(inListMode);
                setHeaderVisible(!inListMode);
                new Handler().postDelayed(new PostedTask(13, this), 500L);
            } else {
                // Used when showSongList closes the global search: the add and sort bars come back
                // and the search text is cleared right away.
                addBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                sortLayout.setVisibility(View.VISIBLE);
                searchEditText.setText("");
            }
            songListView.setAdapter(songAdapter);
            songListView.setVisibility(View.INVISIBLE);
        }
        // listLoaded mirrors the new mode: true while global search fills the screen, false once
        // back on the overview.
        inListMode = !inListMode;
        listLoaded = inListMode;
    }

    /**
     * Each toggle builds a new SongAdapter, over an empty filteredSongs on entry and over songs on
     * exit. State held by the previous adapter instance, such as selectMode or keyword, stays with
     * that instance.
     */
    public final void toggleSearchMode() {
        if (inSearchMode) {
            searchLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.VISIBLE);
            searchEditText.setText("");
            updateHeader(listName);
            // The header goes back to the list's own, since entering search replaced its tag icon
            // with the search icon.
            songAdapter = new SongAdapter(requireContext(), songs, checkedItems, songSelectListener);
            songListView.setAdapter(songAdapter);
        } else {
            sortLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            filteredSongs = new ArrayList<>();
            ((ImageView) songListCard.findViewById(R.id.songlistTag)).setImageResource(R.drawable.round_search_24);
            // The song list stays empty until the first search runs.
            songAdapter = new SongAdapter(requireContext(), filteredSongs, checkedItems, songSelectListener);
            songListView.setAdapter(songAdapter);
        }
        inSearchMode = !inSearchMode;
    }

    /**
     * The search text as a regular expression; a text that is no valid one, such as an unclosed
     * "[", is searched for as it stands.
     */
    public final Pattern searchPattern() {
        try {
            return Pattern.compile(searchEditText.getText().toString(), Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            return Pattern.compile(searchEditText.getText().toString(), Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
        }
    }

    /**
     * In list search, each song's title, artist and album are joined with single spaces and
     * matched with find, so a match can fall anywhere, even across two fields. The count line
     * shows "matched/total", for example "3/40" for 3 hits among 40 songs, written in place of %d
     * in totalCount.
     */
    public final void applySearchFilter() {
        if (inSearchMode) {
            filteredSongs.clear();
            Pattern pattern = searchPattern();
            for (Song song : songs) {
                String data = song.getSongTitle() + " " + song.getArtistName() + " " + song.getAlbumName();
                if (pattern.matcher(data).find()) filteredSongs.add(song);
            }
            ((TextView) songListCard.findViewById(R.id.songlistCount)).setText(getContext().getString(R.string.totalCount).replace("%d", filteredSongs.size() + "/" + songs.size()));
            songAdapter.keyword = searchEditText.getText().toString();
            songAdapter.notifyDataSetChanged();
        } else if (inListMode) {
            // Global search walks every stored list and every song in it. A matching song is added
            // to filteredSongs once per path, while songListMap collects every list that holds
            // that path. A song found in two lists therefore appears once, with both lists mapped
            // to its path.
            filteredSongs.clear();
            songListMap.clear();
            Pattern pattern = searchPattern();
            for (Data.SongList songList : (List<Data.SongList>) SongListStore.getSongLists()) {
                for (Song song : (List<Song>) SongListStore.getSongs(songList.getName())) {
                    String data = song.getSongTitle() + " " + song.getArtistName() + " " + song.getAlbumName();
                    if (pattern.matcher(data).find()) {
                        // The song's path is compared with the current results mapped through
                        // ItemMapper(8). The mapped list is rebuilt for every matching song.
                        if (!((List) filteredSongs.stream().map(new ItemMapper(8)).distinct().collect(Collectors.toList())).contains(song.getSongPath()))
                            filteredSongs.add(song);
                        if (songListMap.containsKey(song.getSongPath())) {
                            ((List<Data.SongList>) songListMap.get(song.getSongPath())).add(songList);
                        } else {
                            ArrayList<Data.SongList> lists = new ArrayList<>();
                            lists.add(songList);
                            songListMap.put(song.getSongPath(), lists);
                        }
                    }
                }
            }
            ((TextView) songListCard.findViewById(R.id.songlistCount)).setText(getContext().getString(R.string.totalCount).replace("%d", filteredSongs.size() + "/" + SongListStore.getSongCount()));
            // The keyword goes to the adapter as raw text, not as the compiled pattern.
            searchAdapter.keyword = searchEditText.getText().toString();
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing in global search. Otherwise it dispatches on the current list's kind: 0
     * re-reads the store, 1 rescans its folder, and 2 to 6 sync from remote with the refresh
     * button disabled during the call. Kind 7 and other values fall through and do nothing.
     */
    public final void refreshList() {
        if (inListMode) return;
        switch (currentSongList.getKind()) {
            case 0:
                showSongList(listName);
                break;
            case 1:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        ? !PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        : !PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_MEDIA_AUDIO)) {
                    DialogUtils.showMessage(getContext(), getString(R.string.readExternalStorageOrAudio));
                } else {
                    // The stored songs are emptied before the rescan, so the list is rebuilt only
                    // from what the scan finds.
                    SongListStore.saveSongs(currentSongList.getName(), new ArrayList<>());
                    SongListStore.scanFolder(getContext(), listName, currentSongList.getUrl(), new SongListActionCallback(this, 1));
                }
                break;
            case 2:
                refreshButton.setEnabled(false);
                SongListStore.syncTokenSongList(getActivity(), currentSongList.getName(), currentSongList.getUrl(), refreshButton, new SongListEnableCallback(this, 1));
                break;
            case 3:
                refreshButton.setEnabled(false);
                // The list URL gets the server token and "&am=1" in admin mode or "&am=0"
                // otherwise, the same flags refreshServerList sends.
                SongListStore.syncTokenSongList(getActivity(), currentSongList.getName(), currentSongList.getUrl() + "&token=" + AppPreferences.getServerSettings().token + (AppPreferences.isServerAdminMode() ? "&am=1" : "&am=0"), refreshButton, new SongListEnableCallback(this, 4));
                break;
            case 4:
                refreshButton.setEnabled(false);
                SongListStore.syncCookieSongList(getActivity(), currentSongList.getName(), currentSongList.getUrl(), currentSongList.getCookies(), refreshButton, new SongListEnableCallback(this, 2));
                break;
            case 5:
                refreshButton.setEnabled(false);
                SongListStore.syncSongList(getContext(), currentSongList, new SongListEnableCallback(this, 0));
                break;
            case 6:
                refreshButton.setEnabled(false);
                // The int array is passed straight to syncCookieSongListWithRange.
                SongListStore.syncCookieSongListWithRange(getActivity(), currentSongList.getName(), currentSongList.getUrl(), currentSongList.getCookies(), refreshButton, new SongListEnableCallback(this, 3), new int[]{0, 1});
                break;
        }
    }

    /**
     * Only with the "isUseServer" preference on; otherwise it just shows the overview. The URL is
     * the server base, plus "/" if the base lacks one, plus api/mysonglist with the token and the
     * am flag.
     */
    public final void refreshServerList() {
        if (AppPreferences.prefs.getBoolean("isUseServer", false)) {
            String servUrl = AppPreferences.getServerSettings().url;
            refreshListButton.setEnabled(false);
            FragmentActivity activity = getActivity();
            String listUrl = app.util.StringBuilders.of(servUrl).append(servUrl.endsWith("/") ? "" : "/")
                    .append("api/mysonglist?token=").append(AppPreferences.getServerSettings().token)
                    .append(AppPreferences.isServerAdminMode() ? "&am=1" : "&am=0").toString();
            SongListEnableCallback callback = new SongListEnableCallback(this, 5);
            ImageView button = refreshListButton;
            // A URL rejected by RegexUtils.isURL only raises a toast; no request is made.
            if (!com.blankj.utilcode.util.RegexUtils.isURL(listUrl)) {
                Toast.makeText(activity, "请先设置正确的URL", Toast.LENGTH_SHORT).show();
            } else {
                // 请求期间旋转刷新按钮
                SongListStore.rotateAnimator = ObjectAnimator.ofFloat(button, "rotation", 0.0F, 179.0F);
                // The button turns 179 degrees over 500 ms at a constant speed, and
                // RotationListener(3) handles what happens when each turn ends.
                SongListStore.rotateAnimator.setDuration(500L);
                SongListStore.rotateAnimator.setInterpolator(new LinearInterpolator());
                SongListStore.rotateAnimator.addListener(new RotationListener(3, button));
                SongListStore.rotateAnimator.start();
                // The call is kept in SongListStore.currentCall so stopPrevList and onDestroyView
                // can cancel it. PlaylistImportHandler gets the main looper, so its results are
                // handled on the UI thread.
                SongListStore.currentCall = NetworkUtils.getAsync(listUrl, null,
                        new PlaylistImportHandler(Looper.getMainLooper(), callback, activity, listUrl));
            }
        } else {
            updateKindTabs();
        }
    }

    /**
     * Enters or leaves multi-select, applying selectMode to whichever adapter is showing:
     * searchAdapter in global search, songAdapter otherwise.
     */
    public final void toggleEditMode() {
        if (inEditMode) {
            // In global search the edit bar holds the search field, so it stays visible when edit
            // mode ends.
            if (!inListMode) {
                editBar.setVisibility(View.GONE);
                addBar.setVisibility(View.VISIBLE);
            }
            setAllChecked(false);
            if (inListMode) {
                searchAdapter.selectMode = false;
                searchAdapter.notifyDataSetChanged();
            } else {
                songAdapter.selectMode = false;
                songAdapter.notifyDataSetChanged();
            }
            inEditMode = false;
        } else {
            // selectedSongs is cleared on entry, so a new selection never starts with songs picked
            // in an earlier session.
            inEditMode = true;
            selectedSongs.clear();
            if (inListMode) {
                searchAdapter.selectMode = true;
                searchAdapter.notifyDataSetChanged();
            } else {
                songAdapter.selectMode = true;
                songAdapter.notifyDataSetChanged();
            }
            addBar.setVisibility(View.GONE);
            editBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count comes from filteredSongs in either search mode and from songs otherwise. For 12
     * results, positions 0 to 11 are written both to checkedItems, which the adapters read, and to
     * the ListView's own checked state.
     */
    public final void setAllChecked(boolean isChecked) {
        int count = (inSearchMode || inListMode) ? filteredSongs.size() : songs.size();
        for (int i = 0; i < count; i++) {
            checkedItems.put(i, isChecked);
            songListView.setItemChecked(i, isChecked);
        }
        // After checking all, the next select-all press will uncheck, and the reverse.
        selectAllPending = !isChecked;
    }

    /**
     * Visibility is set on every call, even when no animation plays, so the cards always end in
     * the requested state.
     */
    public final void setHeaderVisible(boolean visible) {
        if (visible) {
            if (!headerShown) {
                headerShown = true;
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_moveup_show);
                headerCard.startAnimation(anim);
                songListCard.startAnimation(anim);
            }
            headerCard.setVisibility(View.VISIBLE);
            songListCard.setVisibility(View.VISIBLE);
        } else {
            if (headerShown) {
                headerShown = false;
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_moveup_hide);
                headerCard.startAnimation(anim);
                songListCard.startAnimation(anim);
            }
            headerCard.setVisibility(View.INVISIBLE);
            songListCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing in landscape. In portrait, an animation plays only on a real switch, judged by
     * listLoaded before the caller updates it.
     */
    public final void setListCardVisible(boolean visible) {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return;
        if (visible) {
            // listLoaded still true means the song list was showing, so the overview slides back
            // in while the song list shrinks away.
            if (listLoaded) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_moveup_show);
                listHeaderCard.startAnimation(anim);
                sortCard.startAnimation(anim);
                listView.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_shrink_show));
                songListView.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_shrink_hide));
            }
            listHeaderCard.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            sortCard.setVisibility(View.VISIBLE);
        } else {
            // listLoaded still false means the overview was showing. That is why showSongList
            // calls this before setting listLoaded to true.
            if (!listLoaded) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_moveup_hide);
                listHeaderCard.startAnimation(anim);
                sortCard.startAnimation(anim);
                listView.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_expend_hide));
                songListView.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.gradually_expend_show));
            }
            listView.setVisibility(View.INVISIBLE);
            listHeaderCard.setVisibility(View.INVISIBLE);
            sortCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the previous list's spin and request, reloads `songs` from the store and switches the
     * screen from the overview or a search to this list. Sorting is reset to DEFAULT_UP before the
     * refill and set to DEFAULT_DW after it.
     */
    public final void showSongList(String listName) {
        stopPrevList();
        // 重置排序
        songAdapter.sortBy(SortOrder.DEFAULT_UP);
        // 切换到新歌单首部
        if (this.listName == null || !this.listName.equals(listName)) {
            // Scrolls to the top only when a different list is opened; re-showing the same list
            // keeps the scroll position.
            songListView.setSelectionFromTop(0, 0);
        }
        // currentSongList must be set before updateHeader, which reads its kind, count, name and
        // URL.
        currentSongList = (Data.SongList) SongListStore.songListMap.get(listName);
        songs.clear();
        // Each stored entry is replaced by the song SongListStore finds for its path.
        for (Song s : (List<Song>) SongListStore.getSongs(listName)) {
            songs.add(SongListStore.findSongByPath(s.getSongPath()));
        }
        // Clears the checks, and resets select-all to its checking state, for the new number of
        // songs.
        setAllChecked(false);
        updateHeader(listName);
        songAdapter.notifyDataSetChanged();
        if (inSearchMode) toggleSearchMode();
        // Global search is closed with false so that only the bars are restored; the else branch
        // animates from the overview to the list header instead.
        if (inListMode) toggleListMode(false);
        else {
            setListCardVisible(false);
            setHeaderVisible(true);
        }
        // Set only after setListCardVisible(false) has run, which relies on the old value to
        // animate.
        listLoaded = true;
        songListView.setVisibility(View.VISIBLE);
        this.listName = listName;
        // The list name is recorded only after the scroll comparison above, so the next call
        // compares against this list.
        songAdapter.sortBy(SortOrder.DEFAULT_DW);
        // 更新远程歌单
        if (currentSongList.getKind() == 3 ||
                (UserSession.loggedIn && currentSongList.getCount() != songs.size() &&
                        AppPreferences.prefs.getBoolean("refreshWhenListSizeNotMatch", false))) {
            // Kind 3 lists always update. Other lists update only when the user is logged in, the
            // "refreshWhenListSizeNotMatch" preference is on, and the stored count differs from
            // the loaded size, for example 120 against 118. The button is disabled and
            // SongDownloadTask runs 500 ms later.
            refreshButton.setEnabled(false);
            new Handler().postDelayed(new SongDownloadTask(this, listName), 500L);
        }
    }

    /**
     * Fills the shared header card, either for the global search (null name) or for the list named
     * listName. The back button's listener is set again on every call.
     */
    public final void updateHeader(String listName) {
        songListCard.findViewById(R.id.btn_back).setOnClickListener(new ActionClickListener(8, this));
        // The global header shows the store's total song count, the search icon and a fixed
        // summary and title, and hides the more button and the URL.
        if (listName == null) {

            ((TextView) songListCard.findViewById(R.id.songlistCount)).setText(getContext().getString(R.string.totalCount).replace("%d", String.valueOf(SongListStore.getSongCount())));
            ((ImageView) songListCard.findViewById(R.id.songlistTag)).setImageResource(R.drawable.round_search_24);
            ((ImageView) songListCard.findViewById(R.id.btn_more_vert)).setVisibility(View.GONE);
            ((TextView) songListCard.findViewById(R.id.songlistUrl)).setVisibility(View.GONE);
            ((TextView) songListCard.findViewById(R.id.songlistSummary)).setText("可以在此搜索所有歌单中的歌曲");
            ((TextView) songListCard.findViewById(R.id.songlistSummary)).setVisibility(View.VISIBLE);
            ((TextView) songListCard.findViewById(R.id.songlistName)).setText("全局搜索");
        } else {
            ((ImageView) songListCard.findViewById(R.id.btn_more_vert)).setVisibility(View.VISIBLE);
            ((TextView) songListCard.findViewById(R.id.songlistCount)).setText(getString(R.string.totalCount).replace("%d",currentSongList.getCount()>=0?String.valueOf(currentSongList.getCount()):"N/A"));
            // For authors isForeignUser reports true, the full name is shown; otherwise only the
            // part before " ◎", so "Road Trip ◎ x" shows as "Road Trip". A count below zero is
            // shown as "N/A".
            if (AppPreferences.isForeignUser(currentSongList.getAuthor())) {
                ((TextView) songListCard.findViewById(R.id.songlistName)).setText(currentSongList.getName());
            } else {
                ((TextView) songListCard.findViewById(R.id.songlistName)).setText(currentSongList.getName().split(" ◎")[0]);
            }
            // getSummary must not return null here.
            if (currentSongList.getSummary().equals("")) {
                ((TextView) songListCard.findViewById(R.id.songlistSummary)).setVisibility(View.GONE);
            } else {
                ((TextView) songListCard.findViewById(R.id.songlistSummary)).setVisibility(View.VISIBLE);
                ((TextView) songListCard.findViewById(R.id.songlistSummary)).setText(currentSongList.getSummary());
            }
            ((ImageView) songListCard.findViewById(R.id.songlistTag)).setImageResource(MediaFileUtils.getSourceIcon(currentSongList.getKind()));
            switch (currentSongList.getKind()) {
                case 0:
                    ((TextView) songListCard.findViewById(R.id.songlistUrl)).setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // The test reduces to landscape with a non-empty summary: only then is the URL
                    // row hidden, and it is shown in portrait or when the summary is empty. For
                    // kinds outside 0 to 6, the URL row keeps its previous state.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || !currentSongList.getSummary().equals(""))) {
                        ((TextView) songListCard.findViewById(R.id.songlistUrl)).setVisibility(View.GONE);
                    } else {
                        ((TextView) songListCard.findViewById(R.id.songlistUrl)).setVisibility(View.VISIBLE);
                    }
                    ((TextView) songListCard.findViewById(R.id.songlistUrl)).setText(currentSongList.getUrl());
                    break;
                default:
                    break;
            }
            // Finds the list's position in the overview adapter by name. A list not found there
            // gets no more button; a found one passes its index to ViewClickListener with mode 2.
            int idx = -1;
            for (int i = 0; i < listKindAdapter.songLists.size(); i++) {
                if (((Data.SongList) listKindAdapter.songLists.get(i)).getName().equals(listName)) {
                    idx = i;
                    break;
                }
            }
            if (idx == -1) {
                songListCard.findViewById(R.id.btn_more_vert).setVisibility(View.GONE);
            } else {
                songListCard.findViewById(R.id.btn_more_vert).setOnClickListener(new ViewClickListener(this, idx, 2));
            }
        }
    }
}
