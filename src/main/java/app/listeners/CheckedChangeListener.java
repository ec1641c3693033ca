package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.valrerel.musicplayer.activities.ManageSpaceActivity;
import com.valrerel.musicplayer.views.RadioButton;
import com.valrerel.musicplayer.views.RadioGroup;

/**
 * Kind 0 and 1 (ManageSpaceActivity): the "all setting data" box ticks and unticks the user-info and
 * song-list boxes; the "all cache" box ticks and unticks the audio, lyric, image, apk and log boxes.
 * Kind 2 (views.RadioGroup): unless the group is checking, unchecks the previously checked button and
 * records the id of this one.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(ManageSpaceActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    public CheckedChangeListener(RadioGroup group) {
        this.kind = 2;
        this.target = group;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0: {
                ManageSpaceActivity activity = (ManageSpaceActivity) target;
                // Follows the master box both ways: ticking it ticks both boxes, unticking it
                // unticks them.
                activity.userInfoCheckBox.setChecked(isChecked);
                activity.allSonglistCheckBox.setChecked(isChecked);
                break;
            }
            case 1: {
                ManageSpaceActivity activity = (ManageSpaceActivity) target;
                activity.audioCacheCheckBox.setChecked(isChecked);
                activity.lyricCacheCheckBox.setChecked(isChecked);
                activity.imageCacheCheckBox.setChecked(isChecked);
                activity.apkCacheCheckBox.setChecked(isChecked);
                activity.logCacheCheckBox.setChecked(isChecked);
                break;
            }
            default: {
                RadioGroup group = (RadioGroup) target;
                // Unchecking the old button below can call back into this listener; the flag makes
                // such a nested call return at once.
                if (group.checking) {
                    return;
                }
                group.checking = true;
                // -1 stands for no checked button, so there is nothing to uncheck.
                if (group.checkedId != -1) {
                    View old = group.findViewById(group.checkedId);
                    if (old instanceof RadioButton) {
                        ((RadioButton) old).setChecked(false);
                    }
                }
                // Cleared before recording the new id, so the user's next change is handled again.
                group.checking = false;
                RadioGroup.checkById(group, button.getId());
                break;
            }
        }
    }
}
