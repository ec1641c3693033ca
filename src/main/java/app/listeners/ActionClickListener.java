package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.AboutActivity;
import com.valrerel.musicplayer.activities.ManageSpaceActivity;
import com.valrerel.musicplayer.activities.ScanQRActivity;
import com.valrerel.musicplayer.activities.TaskActivity;
import com.valrerel.musicplayer.activities.WebviewActivity;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;
import com.valrerel.musicplayer.fragment.InfoFragment;
import com.valrerel.musicplayer.fragment.ModernPlayFragment;
import com.valrerel.musicplayer.fragment.SongListFragment;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.UpdateChecker;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.UploadTaskManager;

import app.core.ErrorMsgHolder;
import app.playqueue.LyricAdapter;

public final class ActionClickListener implements View.OnClickListener {
    /** The Action. */
    public final int action;
    /** The Target. */
    public final Object target;
    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                UpdateChecker.checkUpdate((AboutActivity) target, true, new ErrorMsgHolder(9, this));
                break;
            case 1:
                ManageSpaceActivity self = (ManageSpaceActivity) target;
                DialogUtils.showConfirmDialog(self, self.getString(R.string.beSureToClean),
                    new CleanConfirmAction(this),
                    new DialogDismissListener(0));
                break;
            case 2:
                ScanQRActivity self1 = (ScanQRActivity) target;
                String hint = self1.getString(R.string.manualInputQRCode);
                ClipboardManager cm = (ClipboardManager) self1.getSystemService(Context.CLIPBOARD_SERVICE);
                String clipText = null;
                if (cm != null) {
                    ClipData clipData = cm.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0) {
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item != null) {
                            CharSequence text = item.coerceToText(self1);
                            if (text != null) {
                                clipText = text.toString();
                            }
                        }
                    }
                }
                DialogUtils.showInputDialog(self1, hint, clipText,
                    R.drawable.round_qr_code_scanner_24,
                    self1.getString(R.string.confirm), self1.getString(R.string.cancel),
                    null, new DialogActionListener(0, this),
                    new DialogDismissListener(0), null);
                break;
            case 3:
                int idh = view.getId();
                switch (idh) {
                    case R.id.buttonRemoveCompleted:
                        UploadTaskManager.completedTasks.clear();
                        UploadTaskManager.syncTaskLists();
                        ((TaskActivity) target).adapter.notifyDataSetChanged();
                        break;
                    case R.id.buttonStartAll:
                        for (Data.Task task : UploadTaskManager.pausedTasks) {
                            if (task.state == Data.Task.PAUSED) task.state = Data.Task.READY;
                            if (task.state2 == Data.Task.PAUSED) task.state2 = Data.Task.READY;
                            UploadTaskManager.uploadingTasks.add(task);
                        }
                        UploadTaskManager.pausedTasks.clear();
                        UploadTaskManager.startUploads();
                        UploadTaskManager.syncTaskLists();
                        ((TaskActivity) target).adapter.notifyDataSetChanged();
                        break;
                    case R.id.buttonPauseAll:
                        UploadTaskManager.availableSlots = 0;
                        for (Data.Task task : UploadTaskManager.uploadingTasks) {
                            if (task.state >= Data.Task.READY)
                                task.state = Data.Task.PAUSED;
                            if (task.state2 >= Data.Task.READY)
                                task.state2 = Data.Task.PAUSED;
                            UploadTaskManager.pausedTasks.add(task);
                        }
                        UploadTaskManager.uploadingTasks.clear();
                        UploadTaskManager.availableSlots = 1;
                        UploadTaskManager.syncTaskLists();
                        ((TaskActivity) target).adapter.notifyDataSetChanged();
                        break;
                }
                break;
            case 4:
                int viewId = view.getId();
                if (viewId == R.id.back) {
                    // A page that refused its address has no web view to go back in.
                    if (((WebviewActivity) target).webView != null) ((WebviewActivity) target).webView.goBack();
                } else if (viewId == R.id.btnMore) {
                    final WebviewActivity self2 = (WebviewActivity) target;
                    // 创建PopupMenu
                    PopupMenu popupMenu = new PopupMenu(self2, self2.moreButton);
                    // 加载菜单资源
                    popupMenu.getMenuInflater().inflate(R.menu.webview_menu, popupMenu.getMenu());
                    if (self2.currentUrl.contains("txc.qq.com")
                        || self2.currentUrl.contains("support.qq.com")
                        || self2.currentUrl.contains("file:")) {
                        popupMenu.getMenu().removeItem(R.id.item_menu_open_in_browser);
                    }
                    // 设置菜单项点击监听器
                    popupMenu.setOnMenuItemClickListener(new WebviewMenuListener(self2));
                    // 显示菜单
                    popupMenu.show();
                } else if (viewId == R.id.close) {
                    ((WebviewActivity) target).finish();
                }
                break;
            case 5:
                int id = view.getId();
                if (id == R.id.largerText) {
                    LyricAdapter adapter = ((ClassicPlayFragment) target).lyricAdapter;
                    int size = adapter.textSize;
                    if (size < 30) {
                        int newSize = size + 1;
                        if (newSize != size) {
                            AppPreferences.prefsEditor.putInt("lyricTextSize", newSize).apply();
                        }
                        adapter.textSize = newSize;
                    }
                } else if (id == R.id.smallerText) {
                    LyricAdapter adapter = ((ClassicPlayFragment) target).lyricAdapter;
                    int size = adapter.textSize;
                    if (size > 10) {
                        int newSize = size - 1;
                        if (newSize != size) {
                            AppPreferences.prefsEditor.putInt("lyricTextSize", newSize).apply();
                        }
                        adapter.textSize = newSize;
                    }
                } else {
                    if (id == R.id.color_red) {
                        ((ClassicPlayFragment) target).lastLyricIndex = 0;
                        ((ClassicPlayFragment) target).lyricAdapter.applyLyricColor(0);
                        ((ClassicPlayFragment) target).selectColor(((ClassicPlayFragment) target).lastLyricIndex);
                    } else if (id == R.id.color_blue) {
                        ((ClassicPlayFragment) target).lastLyricIndex = 1;
                        ((ClassicPlayFragment) target).lyricAdapter.applyLyricColor(1);
                        ((ClassicPlayFragment) target).selectColor(((ClassicPlayFragment) target).lastLyricIndex);
                    } else if (id == R.id.color_green) {
                        ((ClassicPlayFragment) target).lastLyricIndex = 2;
                        ((ClassicPlayFragment) target).lyricAdapter.applyLyricColor(2);
                        ((ClassicPlayFragment) target).selectColor(((ClassicPlayFragment) target).lastLyricIndex);
                    } else if (id == R.id.color_yellow) {
                        ((ClassicPlayFragment) target).lastLyricIndex = 3;
                        ((ClassicPlayFragment) target).lyricAdapter.applyLyricColor(3);
                        ((ClassicPlayFragment) target).selectColor(((ClassicPlayFragment) target).lastLyricIndex);
                    } else if (id == R.id.color_purple) {
                        ((ClassicPlayFragment) target).lastLyricIndex = 4;
                        ((ClassicPlayFragment) target).lyricAdapter.applyLyricColor(4);
                        ((ClassicPlayFragment) target).selectColor(((ClassicPlayFragment) target).lastLyricIndex);
                    }
                }
                ((ClassicPlayFragment) target).lyricAdapter.notifyDataSetChanged();
                break;
            case 6:
                ((InfoFragment) target).handleClick();
                break;
            case 7:
                ModernPlayFragment fragment = (ModernPlayFragment) target;
                fragment.syncEqualizerBars();
                break;
            default:
                ((SongListFragment) target).handleBack();
                break;
        }
    }
}
