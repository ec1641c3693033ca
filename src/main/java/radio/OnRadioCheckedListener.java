package radio;

import com.valrerel.musicplayer.views.RadioGroup;

/**
 * Listener type taken by views.RadioGroup.setOnCheckedChangeListener (which ignores it).
 */
public interface OnRadioCheckedListener {
    /**
     * Gets the group and checkedId, the id of the checked button.
     */
    void onCheckedChanged(RadioGroup group, int checkedId);
}
