/*
 * Shows the account header of the settings screen. onCreateView inflates the layout, embeds an
 * OptionFragment in the child container, binds the views and then calls refreshUserInfo.
 * refreshUserInfo fills the name, level and date from one of three states (a logged-in
 * UserSession, a custom user name stored in AppPreferences, or neither) and ends by refreshing the
 * news and update board. Clicks on the avatar, news row, update row and user card all go through
 * one onClick switch on view id, while a long press on the user card starts registration. The user
 * state is read from the static UserSession and AppPreferences, so the view fields must be bound
 * before any refresh method runs.
 */
package com.valrerel.musicplayer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.models.Data;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.UpdateChecker;
import com.valrerel.musicplayer.utils.PermissionUtils;
import com.valrerel.musicplayer.utils.UserSession;
import com.valrerel.musicplayer.views.AlwaysFocusTextView;
import com.valrerel.musicplayer.fragment.AccountDialogClickListener;
import com.valrerel.musicplayer.fragment.AvatarPickListener;
import com.valrerel.musicplayer.fragment.AvatarPickerCallback;
import app.core.ErrorMsgHolder;

import java.io.File;

public class AccountFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener{
    public View rootView;
    public AlwaysFocusTextView newsBoardView, updateDetailView;
    public LinearLayout newsLayout,  updateLayout, userDetailLayout;
    public MaterialCardView boardCard, userLevelCard, userInfoCard;
    public TextView userNameView, userDetailView, userLevelView;
    public ShapeableImageView avatarView;
    /**
     * Passed as the code argument when the long-press registration callback is built in
     * onLongClick.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Registered as a field initializer, so it exists before the fragment is created, which the
     * activity result API requires; onClick can then launch it at any later point.
     */
    public final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new AvatarPickerCallback(this, 1));

    /**
     * The user card listeners are attached here rather than in onCreateView, so each refresh binds
     * them again. The stored custom name equal to the string "null" means no custom user exists.
     * Example: a logged-in user at level 3 shows "Lv.3", and the join time is formatted and cut at
     * the first space so only the date part remains.
     */
    public final void refreshUserInfo() {
        userInfoCard.setOnClickListener(this);
        userInfoCard.setOnLongClickListener(this);
        if (UserSession.loggedIn) {
            userNameView.setText(UserSession.userData.userName);
            userLevelView.setText("Lv." + UserSession.userData.level);
            // join holds epoch milliseconds as a string; a non-numeric value makes parseLong throw
            // a NumberFormatException.
            userDetailView.setText(TimeUtils.millis2String(Long.parseLong(UserSession.userData.join)).split(" ")[0]);
            userLevelCard.setVisibility(View.VISIBLE);
            userDetailLayout.setVisibility(View.VISIBLE);
            loadAvatar();
        } else {
            if (!AppPreferences.getCustomUserName().equals("null")) {
                userNameView.setText(AppPreferences.getCustomUserName());
                userDetailView.setText(TimeUtils.millis2String(AppPreferences.getInstallMillis()).split(" ")[0]);
                userLevelCard.setVisibility(View.GONE);
                userDetailLayout.setVisibility(View.VISIBLE);
                loadAvatar();
            } else {
                // With no user at all the avatar is not reloaded, so avatarView keeps whatever
                // image it already had.
                userNameView.setText(R.string.user_unlogin);
                userLevelCard.setVisibility(View.GONE);
                userDetailLayout.setVisibility(View.GONE);
            }
        }
        updateNewsAndVersion();
    }

    /**
     * Resetting to the default icon first means an image left from an earlier user does not stay
     * when no file exists. A logged-in user's avatar is the file files/splash/<userName>_head,
     * while the custom user has the single file files/splash/headc.
     */
    public final void loadAvatar() {
        avatarView.setImageResource(R.drawable.round_account_circle_24);
        if (UserSession.loggedIn) {
            String headPath = PathUtils.getInternalAppFilesPath() + "/splash/" + UserSession.userData.userName + "_head";
            if (FileUtils.isFileExists(headPath)) {
                Uri headImgUri = Uri.fromFile(new File(PathUtils.getInternalAppFilesPath() + "/splash", UserSession.userData.userName + "_head"));
                avatarView.setImageURI(headImgUri);
            }
        } else {
            if (!AppPreferences.getCustomUserName().equals("null") && FileUtils.isFileExists(PathUtils.getInternalAppFilesPath() + "/splash/" + "headc")) {
                Uri headImgUri = Uri.fromFile(new File(PathUtils.getInternalAppFilesPath() + "/splash", "headc"));
                avatarView.setImageURI(headImgUri);
            }
        }
    }

    /**
     * Prefers the news fetched in this process and otherwise falls back to the news JSON cached
     * under "lastnews". A missing cache parses to null, which becomes an empty string and hides
     * the news row. The whole board card is hidden only when neither the news nor the update
     * notice is shown.
     */
    public final void updateNewsAndVersion() {
        boolean newsShown;
        if (UpdateChecker.news != null) {
            newsLayout.setVisibility(View.VISIBLE);
            newsBoardView.setText(UpdateChecker.news.ct);
            newsShown = true;
        } else {
            Data.News news = new Gson().fromJson(AppPreferences.prefs.getString("lastnews", ""), Data.News.class);
            String lastNews = news != null ? news.ct : "";
            if (lastNews.equals("")) {
                newsLayout.setVisibility(View.GONE);
                newsShown = false;
            } else {
                newsBoardView.setText(lastNews);
                newsShown = true;
            }
        }

        boolean updateShown;
        // show the update notice when the last known version code is above 275
        if (AppPreferences.getLastVersionCode() > 275) {
            updateLayout.setVisibility(View.VISIBLE);
            // Example: with lastVersionName "1.2" and version code 280, the text is the
            // findNewVersion string followed by "1.2 (280)".
            updateDetailView.setText(getString(R.string.findNewVersion) + AppPreferences.prefs.getString("lastVersionName", "null") + " (" + AppPreferences.getLastVersionCode() + ")");
            updateShown = true;
        } else {
            updateLayout.setVisibility(View.GONE);
            updateShown = false;
        }
        if (!(newsShown || updateShown)) {
            boardCard.setVisibility(View.GONE);
        } else {
            boardCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown from the avatar click when the image read permission is not granted, so the picker is
     * never launched without it.
     */
    public final void showPermissionDenied() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.no_permission)
                .setMessage(R.string.no_permission_info_2)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.confirm, new AccountDialogClickListener(this, 3))
                .create().show();
    }

    @Override
    public final void onClick(View v) {
        // A switch on R.id values works only because they are compile-time constants in this
        // module.
        switch (v.getId()) {
            case R.id.newsLayout:
                UpdateChecker.loadNews(getContext(), true);
                break;
            case R.id.updateLayout:
                UpdateChecker.checkUpdate(getContext(), true, new ErrorMsgHolder(15, this));
                break;
            // Avatar taps do nothing when there is neither a logged-in user nor a custom user.
            case R.id.imageView:
                if (UserSession.loggedIn || !AppPreferences.getCustomUserName().equals("null")) {
                    boolean canReadImages;
                    // From API 33 picture access uses READ_MEDIA_IMAGES instead of
                    // READ_EXTERNAL_STORAGE, so the checked permission depends on the running SDK
                    // level.
                    if (Build.VERSION.SDK_INT >= 33) {
                        canReadImages = PermissionUtils.hasPermission(getContext(), "android.permission.READ_MEDIA_IMAGES");
                    } else {
                        canReadImages = PermissionUtils.hasPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE");
                    }
                    if (canReadImages) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        // 启动选择图片的意图
                        imagePickerLauncher.launch(intent);
                        // Returning here skips the permission-denied dialog below.
                        return;
                    }
                    showPermissionDenied();
                }
                break;
            case R.id.userInfo:
                if (UserSession.loggedIn) {
                    // Starts from the generic user label; levels 0, 1, 2 and 99 map to named
                    // roles, and any other level keeps the default.
                    int level = R.string.user;
                    switch (UserSession.userData.level) {
                        case 0:
                            level = R.string.administrator; break;
                        case 1:
                            level = R.string.developer; break;
                        case 2:
                            level = R.string.tester; break;
                        case 99:
                            level = R.string.guest; break;
                    }
                    // Each button gets its own listener instance built with a distinct code. The
                    // negative button text depends on whether the avatar file exists, so the same
                    // button offers either setting or clearing the image.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.userInfo)
                            .setMessage(getString(R.string.userName) + UserSession.userData.userName + "\n" +
                                    getString(R.string.userLevel) + getString(level) + "\n" +
                                    getString(R.string.joinTime) + TimeUtils.millis2String(Long.parseLong(UserSession.userData.join)) + "\n" +
                                    getString(R.string.loginTime) + TimeUtils.millis2String(Long.parseLong(UserSession.userData.loginTime)) + "\n" +
                                    getString(R.string.expiredTime) + TimeUtils.millis2String(Long.parseLong(UserSession.userData.expired)))
                            .setIcon(R.drawable.round_account_circle_24)
                            .setPositiveButton(R.string.confirm, new AccountDialogClickListener(this, 2))
                            .setNeutralButton(R.string.logout, new AccountDialogClickListener(this, 1))
                            .setNegativeButton(FileUtils.isFileExists(PathUtils.getInternalAppFilesPath() + "/splash/" + UserSession.userData.userName + "_head") ? R.string.clearAccountImage : R.string.setAccountImage, new AvatarPickListener(this))
                            .create().show();
                } else {
                    if (!AppPreferences.getCustomUserName().equals("null")) {
                        new AlertDialog.Builder(getContext()).setTitle(R.string.userInfo)
                                .setMessage(getString(R.string.userName) + AppPreferences.getCustomUserName() + "\n" +
                                        getString(R.string.userLevel) + "自定义用户" + "\n" +
                                        getString(R.string.joinTime) + TimeUtils.millis2String(AppPreferences.getInstallMillis()))
                                .setIcon(R.drawable.round_account_circle_24)
                                .setPositiveButton(R.string.confirm, new AccountDialogClickListener(this, 0))
                                .setNeutralButton(R.string.logout, new AccountDialogClickListener(this, 7))
                                .setNegativeButton(FileUtils.isFileExists(PathUtils.getInternalAppFilesPath() + "/splash/" + "headc") ? R.string.clearAccountImage : R.string.setAccountImage, new AccountDialogClickListener(this, 6)).create().show();
                    } else {
                        // Reached only when there is no logged-in user and no custom name.
                        UserSession.showLoginDialog(getContext(), new AvatarPickerCallback(this, 2));
                    }
                }
                break;
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // The child fragment manager ties OptionFragment to this fragment's own lifecycle.
        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragment_container, new OptionFragment());
        mFragmentTransaction.commit();

        boardCard = rootView.findViewById(R.id.boardCard);
        newsBoardView = rootView.findViewById(R.id.newsBoard);
        updateDetailView = rootView.findViewById(R.id.updateDetail);
        newsLayout = rootView.findViewById(R.id.newsLayout);
        updateLayout = rootView.findViewById(R.id.updateLayout);

        userNameView = rootView.findViewById(R.id.userName);
        avatarView = rootView.findViewById(R.id.imageView);
        userDetailView = rootView.findViewById(R.id.userDetail);
        userLevelView = rootView.findViewById(R.id.userLevel);
        userLevelCard = rootView.findViewById(R.id.userLevelCard);
        userDetailLayout = rootView.findViewById(R.id.userDetailLayout);
        userInfoCard = rootView.findViewById(R.id.userInfo);

        // The user card listeners are not set here because refreshUserInfo sets them.
        newsLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // Must run after every lookup above, since it writes to all of those views.
        refreshUserInfo();
        return rootView;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (v.getId() == R.id.userInfo) {
            // Registration starts only when there is neither a logged-in user nor a custom user;
            // otherwise the long press is not consumed.
            if (!UserSession.loggedIn && AppPreferences.getCustomUserName().equals("null")) {
                UserSession.register(getContext(), new AvatarPickerCallback(this, DEFAULT_VALUE));
                // Consumed, so the click that follows the release does not also start login.
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Relies on rootView from onCreateView. Only the news and update board is refreshed on
        // resume, not the user info.
        newsBoardView = rootView.findViewById(R.id.newsBoard);
        updateDetailView = rootView.findViewById(R.id.updateDetail);
        newsLayout = rootView.findViewById(R.id.newsLayout);
        updateLayout = rootView.findViewById(R.id.updateLayout);
        updateNewsAndVersion();
    }
}
