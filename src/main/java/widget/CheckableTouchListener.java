/*
 * Turns a touch on a radio button inside a group into selecting that button. The button runs its
 * click action and checks itself if enabled, then the group unchecks the others. The listener
 * consumes the event in both modes.
 */
package widget;

import android.view.MotionEvent;
import android.view.View;

import com.valrerel.musicplayer.views.RadioButton;
import com.valrerel.musicplayer.views.RadioGroup;

public final class CheckableTouchListener implements View.OnTouchListener {

    public final int mode;

    public final RadioGroup group;
    public final View      view;

    public CheckableTouchListener(RadioGroup radioGroup, View v, int mode) {
        this.mode  = mode;
        group = radioGroup;
        view  = v;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {

        switch (mode) {
            case 0:
                ((RadioButton)view).applyClickAction();
                // Only an enabled button becomes checked; the click action above runs either way.
                if (view.isEnabled()) {
                    ((RadioButton) view).setChecked(true);
                }
                RadioGroup.uncheckOthers(group, (RadioButton) view);
                
                return true;
                
            // Any mode other than 0 first hands the event to RadioGroup.callSuperOnTouchEvent,
            // then selects the button exactly as mode 0 does.
            default:
                RadioGroup.callSuperOnTouchEvent(group, e);
                ((RadioButton)view).applyClickAction();
                if (view.isEnabled()) {
                    ((RadioButton) view).setChecked(true);
                }
                
                RadioGroup.uncheckOthers(group, (RadioButton) view);

                return true;
        }
    }
}
